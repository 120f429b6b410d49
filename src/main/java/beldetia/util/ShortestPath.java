package beldetia.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Shortest paths between the atoms of a molecule, as its bonds were when this was created.
 */
public class ShortestPath {

    private final int[][] adj;

    /**
     * Reads the atoms and bonds of the molecule.
     */
    public ShortestPath(Molecule mol) {
        Map<MolAtom, Integer> index = new IdentityHashMap<MolAtom, Integer>();
        int n = mol.getAtomCount();
        for (int i = 0; i < n; i++) {
            index.put(mol.getAtom(i), i);
        }
        adj = new int[n][];
        for (int i = 0; i < n; i++) {
            MolAtom a = mol.getAtom(i);
            adj[i] = new int[a.getBondCount()];
            for (int k = 0; k < adj[i].length; k++) {
                adj[i][k] = index.get(a.getLigand(k));
            }
        }
    }

    /**
     * @return the atom indexes of a shortest path, both ends included; absent when the atoms
     *         are not connected
     */
    public Optional<int[]> getPath(int from, int to) {
        int[] next = new int[adj.length];
        Arrays.fill(next, -1);
        next[to] = to;
        int[] queue = new int[adj.length];
        queue[0] = to;
        for (int q = 0, size = 1; q < size && next[from] == -1; q++) {
            for (int y : adj[queue[q]]) {
                if (next[y] == -1) {
                    next[y] = queue[q];
                    queue[size++] = y;
                }
            }
        }
        if (next[from] == -1) {
            return Optional.absent();
        }
        int length = 1;
        for (int a = from; a != to; a = next[a]) {
            length++;
        }
        int[] path = new int[length];
        for (int a = from, p = 0; p < length; a = next[a], p++) {
            path[p] = a;
        }
        return Optional.of(path);
    }
}
