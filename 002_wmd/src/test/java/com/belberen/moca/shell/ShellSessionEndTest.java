package com.belberen.moca.shell;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** What a shell session leaves in a file database when it ends: its asynchronous work done and every row kept. */
public class ShellSessionEndTest {

    /** Runs the shell in its own JVM on the file database db with the given commands; returns its output. */
    private static String shell(File db, String... commands) throws Exception {
        String[] cmd = new String[5 + commands.length];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = "-Dwmd.jdbc.url=jdbc:h2:file:" + db.getAbsolutePath() + ";MODE=Oracle;NON_KEYWORDS=VALUE,ROW";
        cmd[4] = MocaShell.class.getName();
        System.arraycopy(commands, 0, cmd, 5, commands.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    @Test
    public void eachSessionsLastAsynchronousDailyTransactionIsKept() throws Exception {
        File db = new File(Files.createTempDirectory("shell-end").toFile(), "db");
        shell(db, "[insert into wh (wh_id) values ('SEW')]", "[insert into poldat (polcod, polvar, polval, wh_id_tmpl, srtseq, rtstr1)"
            + " values ('DLYTRN', 'LOGGING', 'DEFAULT-MODE', '----', 0, 'ASYNC')]");
        // three sessions, each ending in a daily transaction that the writer sends asynchronously
        for (int i = 1; i <= 3; i++) {
            shell(db, "write daily transaction where actcod = 'MOVE' and wh_id = 'SEW' and lodnum = 'SEL" + i + "'");
        }
        String out = shell(db, "[select listagg(lodnum, ' ') within group (order by lodnum) lods from dlytrn]");
        assertEquals(out, true, out.contains("SEL1 SEL2 SEL3"));
    }
}
