/*
 * Holds either lookup tables or the working state for ordering a dependency graph, depending on
 * the constructor's mode. In sort mode, edges maps each node to the list of nodes it depends on.
 * visit performs a depth-first walk that appends each node to the result list only after all of
 * its dependencies, so dependencies come first. Example: with A depending on B and B depending on
 * C, visit(A) appends C, B, A.
 */
package dependencygraph;

import android.util.SparseArray;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import app.util.ObjectPool;

public final class DependencyGraph {
    public final Object listPool;
    /**
     * In sort mode this is a SimpleArrayMap from a node to an ArrayList of its dependencies. visit
     * casts it to that type, so visit works only on an instance built with a mode other than 1.
     */
    public final Object edges;
    public final Object sortResult;
    public final Object marked;

    // Mode 1 fills the fields with lookup tables; any other mode holds the state of a graph sort.
    public DependencyGraph(int mode) {
        if (mode != 1) {
            listPool = new ObjectPool(10);
            edges = new SimpleArrayMap<>();
            sortResult = new ArrayList<>();
            marked = new HashSet<>();
            return;
        }
        listPool = new ArrayMap<>();
        edges = new SparseArray<>();
        sortResult = new LongSparseArray<>();
        marked = new ArrayMap<>();
    }

    // Depth-first visit that appends a node after its dependencies and rejects cycles.
    public final void visit(Object obj, ArrayList arrayList, HashSet hashSet) {
        // Nodes already in the output are skipped, so a dependency shared by several nodes appears
        // once.
        if (!arrayList.contains(obj)) {
            // hashSet holds the nodes on the current path. Meeting one again means a cycle: with A
            // depending on B and B on A, visit(A) reaches A again and throws.
            if (hashSet.contains(obj)) {
                throw new RuntimeException("This graph contains cyclic dependencies");
            }
            hashSet.add(obj);
            ArrayList orDefault = (ArrayList) ((SimpleArrayMap) this.edges).getOrDefault(obj, null);
            if (orDefault != null) {
                Iterator it = orDefault.iterator();
                while (it.hasNext()) {
                    visit(it.next(), arrayList, hashSet);
                }
            }
            // The node leaves the path before it is appended, so a node reached by two different
            // routes, as in a diamond, is not mistaken for a cycle.
            hashSet.remove(obj);
            arrayList.add(obj);
        }
    }
}
