/*
 * Checks that the docs path step rewrites the welcome page in the install folder so that its
 * relative links point at the installed 3.6/docs folder.
 */
package com.telberen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;

public class ResolveDocsPathTest {
    @Test
    public void rewritesWelcomePageInInstallFolder() throws Exception {
        File dir = Files.createTempDirectory("install").toFile();
        File docs = new File(dir, "3.6/docs");
        docs.mkdirs();
        FileWriter w = new FileWriter(new File(docs, "welcome.html"));
        // Relative background, href and src values should gain the folder prefix; the http and
        // javascript links should stay as written.
        w.write("<body background=\"bg.gif\">\n<a href=\"intro.html\"><img src=\"i.gif\"></a>"
                + " <a href=\"http://x.org/\">x</a> <a href=\"javascript:go()\">go</a> <a href=\"b.html\">b</a>\n");
        w.close();
        Hashtable vars = new Hashtable();
        vars.put("USER_INSTALL_DIR", dir.getPath());
        new ResolveDocsPath().install(new InstallerProxy(vars));

        // The expected prefix uses forward slashes whatever the platform separator, e.g.
        // C:\tmp\install1 gives C:/tmp/install1/3.6/docs/.
        String base = dir.getPath().replace(File.separatorChar, '/') + "/3.6/docs/";
        String text = new String(Files.readAllBytes(new File(docs, "welcome.html").toPath()));
        assertEquals("<body background=\"" + base + "bg.gif\">\n<a href=\"" + base + "intro.html\"><img src=\"" + base
                     + "i.gif\"></a> <a href=\"http://x.org/\">x</a> <a href=\"javascript:go()\">go</a> <a href=\""
                     + base + "b.html\">b</a>\n",
                     text.replace(System.lineSeparator(), "\n"));
        // The step must leave neither a welcome.htm nor a result.html beside the rewritten page.
        assertFalse(new File(docs, "welcome.htm").exists());
        assertFalse(new File(docs, "result.html").exists());
    }
}
