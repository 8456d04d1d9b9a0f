package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AliasRegistryTest {

    @Test
    void findsOptionsByNameOrAliasWhateverTheirMarks() {
        AliasRegistry registry = new AliasRegistry();
        registry.addEntry(new AliasEntry("-hostname"));
        AliasEntry config = new AliasEntry("--config", "c");
        config.addValue("server.ini");
        config.addValue("other.ini");
        registry.addEntry(config);

        assertTrue(registry.hasEntry("hostname"));
        assertTrue(registry.hasEntry("-HostName"));
        assertTrue(registry.hasEntry("/c"));
        assertFalse(registry.hasEntry("-version"));
        assertEquals("server.ini", registry.getFirstValue("config"));
        assertEquals("server.ini", registry.getFirstValue("c"));
        assertNull(registry.getFirstValue("hostname"));
    }
}
