package obnotia.administration.printing;

class PrintJobRunnable implements Runnable {

    private final PrintingSystem printingSystem;

    PrintJobRunnable(PrintingSystem printingSystem) {
        this.printingSystem = printingSystem;
    }

    public void run() {
        try {
            // Runs the job off the caller's thread; failures are printed.
            printingSystem.printerJob.print();
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }
}
