/*
 * Opens every screen of the application one after another on a background thread, recording for
 * each one how long it took to open and how much heap was in use, then writes the results to files
 * in the working directory. actionPerformed shuffles the screen list and starts the thread.
 * openScreens drives each screen through the menu builder on the Swing event thread, and
 * extractScreenStatistics records one ScreenKey to ScreenStatistics entry per screen, then
 * disposes every internal frame. After the run, per-run files are written: errors, plus time and
 * memory sorted in descending order. Cumulative files per version gain one column per run,
 * numbered by launchCount, under a lock on this action.
 */
package com.brabetor.attrib.client;

import com.brabetor.bfw.VersionManager;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.util.Chronometer;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.interfaces.datamgt.ws.AdministrationService;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.wservices.ServiceProxyFactory;

import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MeasureAllScreensAction extends AbstractAction {
    private static final Log log = LogFactory.getLog(MeasureAllScreensAction.class);
    private final DataAttribApplicationImpl dataAttribApplication;
    /**
     * Codes of screens that are never opened; they are still recorded, with the -2000 marker in
     * both statistics.
     */
    private final List<String> screensCodeToSkip = Arrays.asList(ScreenCodesType.IMPORT_PRECALCUL_RECALCULATE_VALUATIONS_RUN.getCode(), ScreenCodesType.TOOLS_LANGUAGES.getCode());
    /** Database name added to output file names. **/
    private final String baseName;
    /** Version added to output file names. **/
    private final String version;
    /**
     * Suffix of the column added to the cumulative files; it is raised only after a run's files
     * are written, inside the synchronized block.
     */
    private int launchCount = 1;
    private static final int MB = 1024 * 1024;

    MeasureAllScreensAction(DataAttribApplicationImpl dataAttribApplication) {
        this.dataAttribApplication = dataAttribApplication;

        AdministrationService dataManagementService = ServiceProxyFactory.getProxyInstance(AdministrationService.class);
        // Only the part before the first slash is kept. Because split drops trailing empty
        // strings, the array is empty only when the name consists solely of slashes; an empty name
        // gives one empty element.
        String[] baseInfo = dataManagementService.getDataBaseName().split("/");

        version = VersionManager.init().internalVersion().getVersion();
        if (baseInfo.length > 0) {
            baseName = baseInfo[0];
        } else {
            baseName = "UNKNOW";
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        MoList initialMos = ScreenCodesType.INSTANCE.getInitialMos();
        // The shuffle makes screens open in a different order on each run, so memory left behind
        // by one screen does not always weigh on the same next screen.
        Collections.shuffle(initialMos);
        Map<String, Exception> screensInError = new HashMap<>();
        Map<ScreenKey, ScreenStatistics> timePerScreen = new HashMap<>();

        // The work is kept off the event thread because openScreens calls
        // SwingUtilities.invokeAndWait, which throws when called from the event dispatch thread.
        Thread thread = new Thread(() -> {
            openScreens(initialMos, screensInError, timePerScreen);

            synchronized (this) {
                // One timestamp is shared by all per-run files, so the error, time and memory
                // files of a run can be matched.
                String timestamp = DateUtils.formatTimeWithoutSlash(new Date());
                dumpScreensInError(screensInError, "screensInError_[" + baseName + "]_" + version + "_" + timestamp + ".txt");

                Function<Entry<ScreenKey, ScreenStatistics>, Number> valueProvider = statisticsByCode -> statisticsByCode.getValue().getTimeElapsed();
                String columnHeader = "Time(s)";
                dumpTimePerScreen(timePerScreen, "timePerScreen_[" + baseName + "]_" + version + "_" + timestamp + ".csv", valueProvider, columnHeader);
                // The cumulative file is named by version only, so runs against different
                // databases with the same version add columns to the same file, labelled
                // baseName_launchCount.
                mergeTimes(timePerScreen, "TimePerScreen_[" + version + "].csv", valueProvider);

                valueProvider = statisticsByCode -> statisticsByCode.getValue().getMemoryUsed();
                columnHeader = "Memory(Mb)";
                dumpTimePerScreen(timePerScreen, "memoryPerScreen_[" + baseName + "]_" + version + "_" + timestamp + ".csv", valueProvider, columnHeader);
                mergeTimes(timePerScreen, "MemoryPerScreen_[" + version + "].csv", valueProvider);

                launchCount++;
            }
            logMemoryUsage("FIN ---------> ");
        });
        thread.setName("Automatic Screen Opener");
        thread.start();
    }

    /**
     * Screens with no menu command get the -1000 marker, and skipped screens get -2000, both with
     * an empty title. Because these values are negative, they sort after every measured screen in
     * the descending dumps.
     */
    private void openScreens(MoList initialMos, Map<String, Exception> screensInError, Map<ScreenKey, ScreenStatistics> timePerScreen) {
        for (ManagedObject screenCodeMo : initialMos) {
            String code = screenCodeMo.get(ScreenCodesType.CODE);
            String commandName = dataAttribApplication.getMenuBuilder().getCommandName(screenCodeMo);
            if (commandName == null) {
                timePerScreen.put(new ScreenKey(code, ""), new ScreenStatistics(-1000, -1000));
                continue;
            }
            if (screensCodeToSkip.contains(code)) {
                timePerScreen.put(new ScreenKey(code, ""), new ScreenStatistics(-2000, -2000));
                continue;
            }
            // Timing starts before the open request is queued, so the measured time includes any
            // wait on the event queue as well as the opening itself.
            Chronometer chronometer = Chronometer.init();
            try {
                SwingUtilities.invokeAndWait(() -> dataAttribApplication.getMenuBuilder().executeFromScreenCode(code));

                // The title stays empty when no internal frame carries the command name.
                JInternalFrame internalFrameByName = dataAttribApplication.getDesktop().getInternalFrameByName(commandName);
                String title = "";
                if (internalFrameByName != null) {
                    title = internalFrameByName.getTitle();
                }
                extractScreenStatistics(timePerScreen, code, chronometer, title);
            } catch (Exception exception) {
                // If opening fails, the exception is wrapped by invokeAndWait and the screen has
                // no statistics entry. A failure while disposing frames happens after the entry is
                // stored, so that screen ends up in both maps.
                screensInError.put(code, exception);
            } finally {
                // A collection is requested after every screen, failed or not, before the memory
                // log line, so leftover garbage weighs less on the next reading.
                Runtime.getRuntime().gc();
                logMemoryUsage(code);
            }
        }
    }

    /**
     * Memory is sampled after the screen has opened but before any frame is disposed. Every
     * internal frame on the desktop is then closed, not only this screen's, so each screen starts
     * on an empty desktop.
     */
    private void extractScreenStatistics(Map<ScreenKey, ScreenStatistics> timePerScreen, String code, Chronometer chronometer, String title) throws InterruptedException, InvocationTargetException {
        ScreenKey screenCodeFrameTitle = new ScreenKey(code, title);
        // Integer division truncates to whole megabytes; for example, 314,572,799 bytes in use
        // gives 299, not 300.
        long usedSpaceMemory = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / MB;
        timePerScreen.put(screenCodeFrameTitle, new ScreenStatistics(chronometer.getDeltaInSecond(), usedSpaceMemory));
        SwingUtilities.invokeAndWait(() -> {
            JInternalFrame[] allFrames = dataAttribApplication.getDesktop().getAllFrames();
            for (JInternalFrame frame : allFrames) {
                frame.getContentPane().removeAll();
                frame.dispose();
                dataAttribApplication.getDesktop().remove(frame);
            }
        });
    }

    private void logMemoryUsage(String code) {
        Runtime runtime = Runtime.getRuntime();
        log.info("\tAfter Screen " + code + " : heap Memory [MB] :" + (runtime.totalMemory() - runtime.freeMemory()) / MB + "/" + runtime.totalMemory() / MB);
    }

    /**
     * The file holds a header row and then one row per screen code, with fields separated by ";".
     * Existing rows are keyed by their first field, and the header gains baseName_launchCount. For
     * example, "Screen Code;Frame;DB_1" becomes "Screen Code;Frame;DB_1;DB_2". An IOException
     * drops the merge without stopping the other writes.
     */
    private void mergeTimes(Map<ScreenKey, ScreenStatistics> timePerScreen, String pathname, Function<Entry<ScreenKey, ScreenStatistics>, Number> valueProvider) {
        try {
            File outputFile = new File(pathname);
            Map<String, String> mergesScreens = new HashMap<>();
            String header = "Screen Code;Frame;" + baseName + "_" + launchCount;
            if (outputFile.isFile() && outputFile.exists()) {
                List<String> lines = readLines(outputFile);
                if (!lines.isEmpty()) {
                    header = lines.get(0) + ";" + baseName + "_" + launchCount;
                    for (int i = 1, linesSize = lines.size(); i < linesSize; i++) {
                        String current = lines.get(i);
                        // When two rows share a screen code, the later one replaces the earlier
                        // one.
                        mergesScreens.put(current.split(";")[0], current);
                    }
                }
            }
            mergeDatas(timePerScreen, mergesScreens, header, valueProvider);
            writeMergedDatas(outputFile, mergesScreens, header);
        } catch (IOException ignored) {
            //nothing to do here
        }
    }

    @NotNull
    private static List<String> readLines(File outputFile) throws IOException {
        try (FileReader reader = new FileReader(outputFile)) {
            return IOUtils.readLines(reader);
        }
    }

    /**
     * A known screen gets this run's value appended to its row. A new screen gets code, title,
     * empty cells for the earlier runs, then the value. Rows for screens absent from this run are
     * left unchanged.
     */
    private void mergeDatas(Map<ScreenKey, ScreenStatistics> statisticsPerScreen, Map<String, String> mergesScreens, String header, Function<Entry<ScreenKey, ScreenStatistics>, Number> valueProvider) {
        String pref = getNewLineIndent(header);
        for (Entry<ScreenKey, ScreenStatistics> statisticsByCode : statisticsPerScreen.entrySet()) {
            String code = statisticsByCode.getKey().getCode();
            String line = mergesScreens.get(code);
            Number timeElapsed = valueProvider.apply(statisticsByCode);
            if (line != null) {
                mergesScreens.put(code, line + ";" + timeElapsed);
            } else {
                mergesScreens.put(code, code + ";" + statisticsByCode.getKey().getTitle() + pref + timeElapsed);
            }
        }
    }

    /**
     * The header is written first, then the rows in map order; the file is overwritten.
     */
    private void writeMergedDatas(File outputFile, Map<String, String> mergesScreens, String header) throws IOException {
        List<String> mergedLines = new ArrayList<>();
        mergedLines.add(header);
        mergedLines.addAll(mergesScreens.values());
        try (FileWriter writer = new FileWriter(outputFile, false)) {
            IOUtils.writeLines(mergedLines, "\n", writer);
        }
    }

    @NotNull
    private String getNewLineIndent(String header) {
        // Gives the column count minus two semicolons. For the 3-column first-run header it gives
        // ";", so a row reads "code;title;value". For "Screen Code;Frame;DB_1;DB_2" it gives ";;",
        // so "X;T;;5.0" puts 5.0 under DB_2.
        int column = header.split(";").length;
        StringBuilder pref = new StringBuilder();
        for (int i = 2; i < column; i++) {
            pref.append(";");
        }
        return pref.toString();
    }

    /**
     * Writes each screen code, its stack trace and blank lines between entries. The file is
     * created even when no screen failed, unlike the time and memory dumps, which skip an empty
     * map.
     */
    private void dumpScreensInError(Map<String, Exception> screensInError, String fileName) {
        try (BufferedWriter bufferedWriter = getBufferedWriter(fileName)) {
            if (bufferedWriter == null) {
                return;
            }
            for (Entry<String, Exception> entry : screensInError.entrySet()) {
                String screenCode = entry.getKey();
                Exception exception = entry.getValue();
                bufferedWriter.write(screenCode + "\n");
                exception.printStackTrace(new PrintWriter(bufferedWriter));
                bufferedWriter.write("\n\n\n");
            }
            bufferedWriter.close();
        } catch (IOException e) {
            log.error(e);
        }
    }

    @Nullable
    private BufferedWriter getBufferedWriter(String fileName) throws IOException {
        File outputFile = new File(fileName);
        if (!outputFile.exists()) {
            boolean newFile = outputFile.createNewFile();
            if (!newFile) {
                return null;
            }
        }
        return new BufferedWriter(new FileWriter(outputFile));
    }

    private void dumpTimePerScreen(Map<ScreenKey, ScreenStatistics> statisticsPerScreen, String fileName, Function<Entry<ScreenKey, ScreenStatistics>, Number> statisticValueProvider, String columnHeader) {
        SortedSet<Entry<ScreenKey, ScreenStatistics>> statisticsByCodes = new TreeSet<>((o1, o2) -> {
            // Arguments are swapped for descending order. longValue truncates times, so 2.3 and
            // 2.9 compare as equal and are ordered by "code;title" instead.
            int byValue = Long.compare(statisticValueProvider.apply(o2).longValue(), statisticValueProvider.apply(o1).longValue());
            if (byValue != 0) {
                return byValue;
            }
            // keep screens sharing the same value instead of collapsing them
            return (o1.getKey().getCode() + ";" + o1.getKey().getTitle()).compareTo(o2.getKey().getCode() + ";" + o2.getKey().getTitle());
        });
        statisticsByCodes.addAll(statisticsPerScreen.entrySet());
        for (Entry<ScreenKey, ScreenStatistics> statisticsByCode : statisticsByCodes) {
            log.info(statisticsByCode.getKey().getFirst() + ";" + statisticsByCode.getKey().getSecond() + ";" + statisticValueProvider.apply(statisticsByCode));
        }
        // Every entry has already been logged, so an empty map only skips the file.
        if (statisticsByCodes.isEmpty()) {
            return;
        }
        try (
                BufferedWriter bufferedWriter = getBufferedWriter(fileName);) {
            if (bufferedWriter == null) {
                return;
            }
            bufferedWriter.write("Screen Code;Frame;" + columnHeader + "\n");
            for (Entry<ScreenKey, ScreenStatistics> statisticsByCode : statisticsByCodes) {
                ScreenKey codeKeyPair = statisticsByCode.getKey();
                Number duration = statisticValueProvider.apply(statisticsByCode);
                bufferedWriter.write(codeKeyPair.getCode() + ";" + codeKeyPair.getTitle() + ";" + duration + "\n");
            }
        } catch (IOException ioException) {
            log.error("ignored exception" + ioException.getMessage());
        }
    }

    /**
     * Key of the statistics map: the screen code and the title of the frame it opened, which is
     * empty when no frame was found or the screen was not opened.
     */
    private static class ScreenKey extends KeyPair<String, String> {
        private ScreenKey(String code, String title) {
            super(code, title);
        }

        String getCode() {
            return getFirst();
        }

        String getTitle() {
            return getSecond();
        }
    }

    /**
     * Values of -1000 and -2000 are markers for screens without a command and screens that were
     * skipped, not measurements.
     */
    private static class ScreenStatistics {
        private final double timeElapsed;
        private final long memoryUsed;

        private ScreenStatistics(double timeElapsed, long memoryUsed) {
            this.timeElapsed = timeElapsed;
            this.memoryUsed = memoryUsed;
        }

        double getTimeElapsed() {
            return timeElapsed;
        }

        long getMemoryUsed() {
            return memoryUsed;
        }
    }
}
