package obnotia.administration.printing;

class PrintJobRunnable implements Runnable {

    private final PrintingSystem printingSystem;

    PrintJobRunnable(PrintingSystem printingSystem) {
        this.printingSystem = printingSystem;
    }

    public void run() {
        try {
            // Runs the job off the caller's thread; errors are swallowed, so failures are not
            // reported.
            printingSystem.printerJob.print();
        } catch (Throwable thr) {
        }
    }
}
