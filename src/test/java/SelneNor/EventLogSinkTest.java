package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class EventLogSinkTest {

    @Test
    void writesLinesUpToVerbosityAndRollsOverAtMaxSize() throws Exception {
        File dir = Files.createTempDirectory("logsink").toFile();
        File log = new File(dir, "driver.log");
        EventLogSink sink = EventLogSink.open(log.getPath(), 2, "400");
        for (int i = 0; i < 30; i++) {
            sink.log(1, "request " + i);
            sink.log(3, "too verbose " + i);
        }
        EventLogSink.release(sink.getKey());

        File[] files = dir.listFiles();
        Arrays.sort(files);
        assertTrue(files.length > 2, "the log rolled over");
        assertTrue(log.exists());
        List<String> lines = new ArrayList<String>();
        for (File f : files) {
            assertTrue(f.length() <= 400, f.getName() + " stays within MaxLogFileSize");
            assertTrue(f.getName().startsWith("driver") && f.getName().endsWith(".log"));
            if (!f.equals(log))
                lines.addAll(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8));
        }
        lines.addAll(Files.readAllLines(log.toPath(), StandardCharsets.UTF_8));
        assertEquals(30, lines.size());
        for (int i = 0; i < 30; i++) {
            String[] parts = lines.get(i).split("\t");
            assertEquals(3, parts.length);
            assertTrue(parts[0].matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}[+-]\\d{4}"));
            assertEquals("1", parts[1]);
            assertEquals("request " + i, parts[2]);
        }
        assertFalse(lines.toString().contains("too verbose"));
    }
}
