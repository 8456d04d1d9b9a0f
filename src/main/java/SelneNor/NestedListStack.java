package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Scope stack of NamedEntry lists. push opens a level, add puts entries in the current list, pop
 * closes a level, and find searches from the newest list back. Levels pushed without entries are
 * only counted in depth, and are stored as null placeholders once an entry arrives, so pop returns
 * to the right list.
 */
class NestedListStack {
    private List<List<NamedEntry>> lists = new ArrayList<List<NamedEntry>>();
    private List<NamedEntry> current = null;
    private int depth = 0;

    public List<NamedEntry> getCurrent() {
        return this.current;
    }

    public void clear() {
        this.lists.clear();
        this.current = null;
        this.depth = 0;
    }

    public void add(NamedEntry obj) {
        if (this.current == null) {
            // levels pushed without entries are kept as null placeholders
            if (this.depth > 0) {
                // After push, push, push with no entries, depth is 3; the next add stores two
                // nulls and then a new list, so three levels exist.
                for (int i = 0; i < this.depth - 1; ++i) {
                    this.lists.add(null);
                }
                this.depth = 0;
            }
            this.current = new ArrayList<NamedEntry>();
            this.lists.add(this.current);
        }
        this.current.add(obj);
    }

    public void push() {
        this.current = null;
        ++this.depth;
    }

    public void pop() {
        boolean emptyListWereAdding = false;
        // Popping a level that never received an entry only lowers depth; when the last such level
        // closes, current returns to the newest stored list without removing it.
        if (this.depth > 0) {
            --this.depth;
            if (this.depth != 0) {
                return;
            }
            emptyListWereAdding = true;
        }
        int size = this.lists.size();
        if (!emptyListWereAdding && size > 0) {
            this.lists.remove(--size);
        }
        this.current = size > 0 ? this.lists.get(size - 1) : null;
    }

    public NamedEntry find(String name) {
        if (name == null) {
            name = "";
        }
        // The newest list is searched first, so an inner entry hides an outer one of the same
        // name; a null name matches the name "".
        for (int together = this.lists.size() - 1; together >= 0; --together) {
            List<NamedEntry> vis = this.lists.get(together);
            if (vis == null) continue;
            for (int j = 0; j < vis.size(); ++j) {
                NamedEntry datum1 = vis.get(j);
                if (!name.equals(datum1.getName())) continue;
                return datum1;
            }
        }
        return null;
    }
}
