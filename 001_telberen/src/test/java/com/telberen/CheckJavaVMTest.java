/*
 * Tests the Java VM check by running its install step with JAVA_HOME and JAVA_EXECUTABLE set, then
 * catching any warning dialog it opens. Fake java scripts report chosen version strings. A missing
 * executable makes the check judge by the JAVA_HOME path alone.
 */
package com.telberen;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.InstallerProxy;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;

import org.junit.Test;

public class CheckJavaVMTest {
    /** Runs the action through install and gives the title of the warning it showed, or null. */
    private static String install(String javaHome, String javaExe) throws Exception {
        Hashtable vars = new Hashtable();
        vars.put("JAVA_HOME", javaHome);
        vars.put("JAVA_EXECUTABLE", javaExe);
        final String[] shown = new String[1];
        // Polls every 50 ms for a showing dialog, records its title and disposes it, so a dialog
        // opened during install cannot keep the test waiting. It stops after the first dialog or
        // when interrupted.
        Thread closer = new Thread() {
            public void run() {
                while (!isInterrupted()) {
                    Window[] windows = Window.getWindows();
                    for (int i = 0; i < windows.length; i++) {
                        if (windows[i] instanceof Dialog && windows[i].isShowing()) {
                            shown[0] = ((Dialog) windows[i]).getTitle();
                            windows[i].dispose();
                            return;
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        closer.start();
        new CheckJavaVM().install(new InstallerProxy(vars));
        // The interrupt ends polling once install has returned; join waits for the thread to
        // finish, so its write to shown[0] is visible here and nothing is recorded later.
        closer.interrupt();
        closer.join();
        return shown[0];
    }

    private static String fakeJava(String version) throws Exception {
        File script = File.createTempFile("java", ".sh");
        script.deleteOnExit();
        FileWriter w = new FileWriter(script);
        // Mimics java -version, which prints its version line to standard error. The script runs
        // under /bin/sh, so these tests need a Unix-like shell.
        w.write("#!/bin/sh\necho 'java version \"" + version + "\"' >&2\n");
        w.close();
        script.setExecutable(true);
        return script.getPath();
    }

    @Test
    public void warnsForRejectedVersionOnly() throws Exception {
        assertEquals("Java VM warning", install("/opt/java", fakeJava("1.4.0")));
        // on Linux 1.3.1 passes only with updates 05 to 09
        boolean linux = System.getProperty("os.name").toLowerCase().startsWith("linux");
        assertEquals(linux ? "Java VM warning" : null, install("/opt/java", fakeJava("1.3.1_04")));
        assertEquals(null, install("/opt/java", fakeJava("1.3.1_07")));
        // The launcher of the JVM running the test is a real executable whose version must pass.
        String thisJava = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        assertEquals(null, install(System.getProperty("java.home"), thisJava));
    }

    @Test
    public void guessesFromJavaHomeWhenTheVmCannotRun() throws Exception {
        // The executable cannot run, so the version comes from the JAVA_HOME path: a folder name
        // without a version passes, 1.4.2_03 passes and 1.2.2 gets the warning.
        assertEquals(null, install("/usr/java/jre", "/nonexistent/java"));
        assertEquals(null, install("/usr/java/j2sdk1.4.2_03", "/nonexistent/java"));
        assertEquals("Java VM warning", install("/usr/java/jdk1.2.2", "/nonexistent/java"));
    }
}
