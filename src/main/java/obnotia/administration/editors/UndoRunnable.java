/*
 * Runs one undo step on the editor's undo object, then clears documentReverseOperationLock; if
 * undo throws, the lock stays set.
 */
package obnotia.administration.editors;

class UndoRunnable implements Runnable {
    
    private final HTMLEditor editor;
    
    UndoRunnable(HTMLEditor editor){
        this.editor = editor;
    }
    
    public void run(){
        editor.undo.undo();
        editor.documentReverseOperationLock = false;
    }
}
