package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The cache layer's helpers: sync statements, change logs, entry caches and locks. */
class CacheLayerTest {

  @Test
  void syncQueryWritesItsStatementAndRejectsUnknownKinds() throws Exception {
    SyncQuery insert = new SyncQuery("Target", "Source", SyncQuery.QUERY_INSERT);
    insert.addColumn("Id");
    insert.addColumn("Name");
    insert.addColumn("NAME");
    assertEquals("INSERT INTO [Target] ([Id], [Name]) SELECT [Id], [Name] FROM [Source]", insert.buildQuery());
    assertEquals("SOURCE", insert.getSourceTableUpper());

    SyncQuery delete = new SyncQuery("Target", "Source", SyncQuery.QUERY_DELETE);
    delete.addColumn("Id");
    assertEquals("DELETE FROM [Target] WHERE EXISTS SELECT [Id] FROM [Source]", delete.buildQuery());

    Exception e = assertThrows(Exception.class, () -> new SyncQuery("T", "S", 9).buildQuery());
    assertEquals("Invalid query [T].", e.getMessage());
  }

  @Test
  void changeLogParserReadsBeforeAndAfterBlocks() throws Exception {
    String log = "<changes><sync>"
        + "<before><Customers Id=\"1\"><Name>Old</Name></Customers></before>"
        + "<after isupsert=\"true\"><Customers Id=\"1\"><Name>New</Name></Customers></after>"
        + "</sync></changes>";
    SyncBlock[] syncs = new ChangeLogParser(log).getSyncs();
    assertEquals(1, syncs.length);
    TableChange change = syncs[0].getChanges()[0];
    assertEquals("Customers", change.tableName);
    assertTrue(change.upsert);
    assertEquals("Id", change.beforeValues.get(0).name);
    assertEquals("1", change.beforeValues.get(0).value);
    assertEquals("Name", change.beforeValues.get(1).name);
    assertEquals("Old", change.beforeValues.get(1).value);
    assertEquals("New", change.afterValues.get(1).value);

    String mismatch = "<sync><before><Customers Id=\"1\"/></before><after><Vendors Id=\"1\"/></after></sync>";
    Exception e = assertThrows(Exception.class, () -> new ChangeLogParser(mismatch).getSyncs());
    assertTrue(e.getMessage().startsWith("The table name does not match. Expected: [Customers]."), e.getMessage());
  }

  @Test
  void entryCacheFindsEntriesByOptionsAndEvictsTheOldest() throws Exception {
    EntryCache cache = new EntryCache();
    byte[] options = "Offline=true".getBytes(StandardCharsets.UTF_8);
    CacheEntry first = new CacheEntry(options, 0);
    cache.put(first);
    assertSame(first, cache.get("Offline=true".getBytes(StandardCharsets.UTF_8)));
    assertNull(cache.get("Offline=false".getBytes(StandardCharsets.UTF_8)));

    for (int i = 0; i < 200; i++) {
      Thread.sleep(i == 0 ? 2 : 0);
      cache.put(new CacheEntry(("Key=" + i).getBytes(StandardCharsets.UTF_8), 0));
    }
    assertNull(cache.get(options), "the oldest entry is evicted past 200 entries");
    assertNotNull(cache.get("Key=199".getBytes(StandardCharsets.UTF_8)));

    CacheEntry shortLived = new CacheEntry("Short".getBytes(StandardCharsets.UTF_8), 1);
    cache.put(shortLived);
    Thread.sleep(1100);
    assertNull(cache.get("Short".getBytes(StandardCharsets.UTF_8)), "an entry past its limit is gone");

    MemoryCache memory = new MemoryCache();
    ParamMap row = PropertyBagFactory.create();
    row.put("Name", "A");
    memory.put("CacheLayerTest", row);
    ParamMap read = memory.get("CacheLayerTest");
    read.put("Name", "B");
    assertEquals("A", memory.get("CacheLayerTest").getValue("Name"), "the cache hands out copies");
    memory.put("CacheLayerTest", null);
    assertNull(memory.get("CacheLayerTest"));
  }

  @Test
  void switchableLockLocksInMemoryAndThroughALockFile() throws Exception {
    SwitchableLock memory = new SwitchableLock();
    memory.lockRead();
    memory.unlockRead();
    memory.lockWrite();
    memory.unlockWrite();
    assertNull(memory.getFile());
    assertNull(memory.getError());

    File lockFile = File.createTempFile("cachelayer", ".lock");
    lockFile.deleteOnExit();
    SwitchableLock file = new SwitchableLock(SwitchableLock.MODE_FILE, lockFile.getPath());
    file.lockWrite();
    assertNotNull(file.getFile());
    SwitchableLock other = new SwitchableLock(SwitchableLock.MODE_FILE, lockFile.getPath());
    assertThrows(QbException3.class, other::lockRead);
    assertNotNull(other.getError());
    file.unlockWrite();
    assertNull(file.getFile());
    other.lockRead();
    assertNull(other.getError());
    other.unlockRead();
  }
}
