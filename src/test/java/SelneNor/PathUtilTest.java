package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import org.junit.jupiter.api.Test;

class PathUtilTest {

    @Test
    void joinsWithOneSeparatorAndKeepsAbsoluteChild() {
        String sep = File.separator;
        assertEquals("a" + sep + "b" + sep + "c.rsd", PathUtil.joinPaths("a\\b", "c.rsd"));
        assertEquals("a" + sep + "b", PathUtil.joinPaths("a/", "b"));
        assertEquals("/abs", PathUtil.joinPaths("a", "/abs"));
        assertEquals("b", PathUtil.joinPaths("", "b"));
        assertEquals("a", PathUtil.joinPaths("a", null));
    }
}
