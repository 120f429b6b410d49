package beldetia.struc;

import beldetia.common.util.IntVector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The atoms and bonds of a graph.
 */
public abstract class MoleculeGraph {

    List<MolAtom> atoms = new ArrayList<MolAtom>();
    List<MolBond> bonds = new ArrayList<MolBond>();

    /**
     * Adds an atom to the graph.
     */
    public void add(MolAtom atom) {
        atoms.add(atom);
    }

    /**
     * Adds a bond to the graph.
     */
    public void add(MolBond bond) {
        bonds.add(bond);
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    /**
     * @return the atoms, getAtom(0) to getAtom(getAtomCount() - 1)
     */
    public MolAtom[] getAtomArray() {
        MolAtom[] array = new MolAtom[getAtomCount()];
        for (int i = 0; i < array.length; i++) {
            array[i] = getAtom(i);
        }
        return array;
    }

    /**
     * @return the index of the atom, or -1
     */
    public int indexOf(MolAtom atom) {
        return atoms.indexOf(atom);
    }

    /**
     * @return true for a molecule of more than 1000 atoms
     */
    public boolean isLargeMolecule() {
        return getAtomCount() > 1000;
    }

    /**
     * Finds the smallest set of smallest rings over the bonds whose two atoms are in this graph:
     * Horton's candidate cycles, shortest first, kept when independent of those kept before,
     * until E - V + components rings are found.
     * @return the rings as arrays of atom indexes in ring order
     */
    public int[][] getSSSR() {
        int[][] adj = neighbours(indexMap());
        int n = adj.length;
        int[][] edge = new int[n][];
        Map<Long, Integer> edgeIds = new HashMap<Long, Integer>();
        for (int i = 0; i < n; i++) {
            edge[i] = new int[adj[i].length];
            for (int k = 0; k < adj[i].length; k++) {
                long key = (long) Math.min(i, adj[i][k]) * n + Math.max(i, adj[i][k]);
                edgeIds.putIfAbsent(key, edgeIds.size());
                edge[i][k] = edgeIds.get(key);
            }
        }
        int needed = edgeIds.size() - n + components(adj, new int[n]);
        // candidates: for each root v, the tree paths v..x and v..y closed by the bond x-y
        Map<BitSet, int[]> candidates = new LinkedHashMap<BitSet, int[]>();
        int[] parent = new int[n];
        int[] parentEdge = new int[n];
        int[] branch = new int[n];
        int[] depth = new int[n];
        int[] queue = new int[n];
        for (int v = 0; v < n && needed > 0; v++) {
            Arrays.fill(parent, -2);
            parent[v] = -1;
            branch[v] = v;
            depth[v] = 0;
            queue[0] = v;
            for (int q = 0, size = 1; q < size; q++) {
                int x = queue[q];
                for (int k = 0; k < adj[x].length; k++) {
                    int y = adj[x][k];
                    if (parent[y] == -2) {
                        parent[y] = x;
                        parentEdge[y] = edge[x][k];
                        branch[y] = x == v ? y : branch[x];
                        depth[y] = depth[x] + 1;
                        queue[size++] = y;
                    } else if (x < y && x != v && y != v && branch[x] != branch[y]) {
                        BitSet bits = new BitSet();
                        bits.set(edge[x][k]);
                        int[] ring = new int[depth[x] + depth[y] + 1];
                        for (int a = x, p = depth[x]; a != v; a = parent[a], p--) {
                            ring[p] = a;
                            bits.set(parentEdge[a]);
                        }
                        ring[0] = v;
                        for (int a = y, p = depth[x] + 1; a != v; a = parent[a], p++) {
                            ring[p] = a;
                            bits.set(parentEdge[a]);
                        }
                        candidates.putIfAbsent(bits, ring);
                    }
                }
            }
        }
        List<Map.Entry<BitSet, int[]>> sorted = new ArrayList<Map.Entry<BitSet, int[]>>(candidates.entrySet());
        sorted.sort(Comparator.comparingInt(c -> c.getValue().length));
        // Gaussian elimination over GF(2); each kept row is filed under its lowest bond
        Map<Integer, BitSet> rows = new HashMap<Integer, BitSet>();
        List<int[]> rings = new ArrayList<int[]>();
        for (int c = 0; c < sorted.size() && rings.size() < needed; c++) {
            BitSet bits = (BitSet) sorted.get(c).getKey().clone();
            while (!bits.isEmpty()) {
                BitSet row = rows.get(bits.nextSetBit(0));
                if (row == null) {
                    rows.put(bits.nextSetBit(0), bits);
                    rings.add(sorted.get(c).getValue());
                    break;
                }
                bits.xor(row);
            }
        }
        return rings.toArray(new int[rings.size()][]);
    }

    /**
     * Finds the connected components.
     * @param cls the class of the fragments to create, e.g. SelectionMolecule.class
     * @return the components, each an instance of cls holding its atoms and bonds
     */
    public MoleculeGraph[] findBasicFrags(Class<?> cls) {
        Map<MolAtom, Integer> index = indexMap();
        int[] comp = new int[index.size()];
        MoleculeGraph[] frags = new MoleculeGraph[components(neighbours(index), comp)];
        try {
            for (int f = 0; f < frags.length; f++) {
                frags[f] = (MoleculeGraph) cls.getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        for (int i = 0; i < comp.length; i++) {
            frags[comp[i]].add(getAtom(i));
        }
        for (int i = 0; i < comp.length; i++) {
            MolAtom a = getAtom(i);
            for (int k = 0; k < a.getBondCount(); k++) {
                MolBond b = a.getBond(k);
                if (b.getAtom1() == a && index.containsKey(b.getAtom2())) {
                    frags[comp[i]].add(b);
                }
            }
        }
        return frags;
    }

    private Map<MolAtom, Integer> indexMap() {
        Map<MolAtom, Integer> index = new IdentityHashMap<MolAtom, Integer>();
        for (int i = 0, n = getAtomCount(); i < n; i++) {
            index.put(getAtom(i), i);
        }
        return index;
    }

    /**
     * @return for each atom, the indexes of its neighbours in this graph
     */
    private int[][] neighbours(Map<MolAtom, Integer> index) {
        int[][] adj = new int[index.size()][];
        for (int i = 0; i < adj.length; i++) {
            MolAtom a = getAtom(i);
            IntVector v = new IntVector();
            for (int k = 0; k < a.getBondCount(); k++) {
                Integer j = index.get(a.getLigand(k));
                if (j != null) {
                    v.add(j);
                }
            }
            adj[i] = v.toArray();
        }
        return adj;
    }

    /**
     * Sets the component number of each atom.
     * @return the number of components
     */
    private static int components(int[][] adj, int[] comp) {
        Arrays.fill(comp, -1);
        int count = 0;
        int[] stack = new int[adj.length];
        for (int s = 0; s < adj.length; s++) {
            if (comp[s] == -1) {
                comp[s] = count;
                stack[0] = s;
                for (int top = 1; top > 0;) {
                    for (int y : adj[stack[--top]]) {
                        if (comp[y] == -1) {
                            comp[y] = count;
                            stack[top++] = y;
                        }
                    }
                }
                count++;
            }
        }
        return count;
    }
}
