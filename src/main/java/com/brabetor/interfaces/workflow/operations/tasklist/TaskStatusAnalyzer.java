/*
 * Classifies a user task managed object by whether it is finished and by its OFFSET value, then
 * reports the result through exactly one TaskStatusVisitor callback. A missing offset yields
 * visitUndefined; otherwise completion is checked first and the offset decides lateness.
 */
package com.brabetor.interfaces.workflow.operations.tasklist;

import com.brabetor.core.mo.ManagedObject;

public class TaskStatusAnalyzer {

    public static void analyse(ManagedObject userTaskMo, TaskStatusVisitor taskStatusVisitor) {
        if(userTaskMo.get(UserTaskType.OFFSET) == null) {
            taskStatusVisitor.visitUndefined();
            return;
        }

        int offset = userTaskMo.get(UserTaskType.OFFSET);
        if(isNotFinished(userTaskMo)) {
    		// Late means an offset above 0. A task that is not late but has an offset from -23 to
    		// 0 is due today, so an offset of -10 reaches visitToBeFinishedToday and -30 reaches
    		// visitNotFinishedButOnTime.
    		if (isLate(offset)) {
    			taskStatusVisitor.visitNotFinishedAndLate(offset);
    		}else if (toBeDoneToday(offset)) {		    
    			taskStatusVisitor.visitToBeFinishedToday(offset);		        
    		}else {
    			taskStatusVisitor.visitNotFinishedButOnTime(offset);
    		}
        }
        else {
            if (isLate(offset)) {
                taskStatusVisitor.visitFinishedLate(offset);
            }
            else {
                taskStatusVisitor.visitFinishedOnTime(offset);
            }
        }
    }

    private static boolean toBeDoneToday(int offset) {
        return offset > -24;
    }

	private static boolean isLate(int offset) {
		return offset > 0;
	}

	public static boolean isNotFinished(ManagedObject userTaskMo) {
		
		// A task with no end date is unfinished; a task that has ended counts as finished only
		// when IS_CORRECTLY_FINISHED is true.
		if (userTaskMo.get(UserTaskType.LAST_EXEC_END_DATE) == null)
			return true;
		else
			return !userTaskMo.get(UserTaskType.IS_CORRECTLY_FINISHED);
		
	}

}
