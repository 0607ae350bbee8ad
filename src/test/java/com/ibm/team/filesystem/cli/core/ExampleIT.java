package com.ibm.team.filesystem.cli.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The README's example for plug-in authors, followed as written: its Java and XML blocks are the
 * files under examples/wsinfo, and its commands (but the build of the core, done before the ITs)
 * print the output it shows. They run in a folder whose "target" is the build folder of this run.
 */
public class ExampleIT {

    @Test
    public void readmeExampleRunsAsWritten() throws Exception {
        String readme = read("README.md");
        List<String> blocks = new ArrayList<String>();
        Matcher m = Pattern.compile("(?s)\n```(\\w*)\n(.*?)```").matcher(readme.substring(readme.indexOf("\n## Example")));
        while (m.find()) {
            blocks.add(m.group(2));
        }
        assertEquals(read("examples/wsinfo/src/example/wsinfo/WorkspaceInfoCmd.java"), blocks.get(0));
        assertEquals(read("examples/wsinfo/fragment.xml"), blocks.get(1));
        File home = ScmRun.newHome();
        Path dir = Files.createTempDirectory("scm-example");
        Files.createSymbolicLink(dir.resolve("target"), new File(System.getenv("SCM_HOME")).getParentFile().toPath());
        for (String name : new String[] { "examples", "scm" }) {
            Files.createSymbolicLink(dir.resolve(name), Paths.get(name).toAbsolutePath());
        }
        String commands = blocks.get(2).replaceFirst("mvn [^\n]*\n", "");
        ProcessBuilder pb = new ProcessBuilder("sh", "-ec", commands).directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.INHERIT);
        pb.environment().put("HOME", home.getAbsolutePath());
        pb.environment().put("SCM_JAVA_OPTS", "-Duser.home=" + home.getAbsolutePath());
        pb.environment().remove("SCM_HOME");
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor(120, TimeUnit.SECONDS);
        assertEquals(out, 0, p.exitValue());
        assertEquals(blocks.get(3).replaceAll("[ \t]+\n", "\n"), out.replaceAll("[ \t]+\n", "\n"));
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
