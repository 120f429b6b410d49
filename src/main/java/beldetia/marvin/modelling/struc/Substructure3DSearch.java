package beldetia.marvin.modelling.struc;

import beldetia.common.util.ArrayTools;
import beldetia.enumeration.ExpansionUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Substructure search: whether the graph of a query maps one-to-one into the graph of a
 * target. Atoms match on equal atom number, pseudo atoms on equal alias as well, a query atom
 * list on any of its elements; bonds match on equal type, a query bond list (types 5-8) on any
 * of the types it stands for.
 */
public class Substructure3DSearch {

    private Molecule query;
    private Molecule target;
    private int[] frozen;
    private MolAtom[] queryAtoms;
    private MolAtom[] targetAtoms;
    private Map<MolAtom, Integer> queryIndex;
    private int[] hits;
    private boolean[] used;

    public Substructure3DSearch() {
    }

    public void setMolecules(Molecule query, Molecule target) {
        this.query = query;
        this.target = target;
    }

    /**
     * @param hits query atom i must go to target atom hits[i]; -1 leaves it free
     */
    public void setFrozenMatch(int[] hits) {
        frozen = hits;
    }

    /**
     * @return true if the query maps into the target
     */
    public boolean findFirst() {
        queryAtoms = query.getAtomArray();
        targetAtoms = target.getAtomArray();
        queryIndex = new IdentityHashMap<MolAtom, Integer>();
        for (int i = 0; i < queryAtoms.length; i++) {
            queryIndex.put(queryAtoms[i], i);
        }
        hits = new int[queryAtoms.length];
        used = new boolean[targetAtoms.length];
        return match(0);
    }

    /**
     * Maps query atom i and the following ones, the earlier ones being mapped.
     */
    private boolean match(int i) {
        if (i == queryAtoms.length) {
            return true;
        }
        for (int t = 0; t < targetAtoms.length; t++) {
            if (!used[t] && (frozen == null || frozen[i] < 0 || frozen[i] == t)
                    && atomMatches(queryAtoms[i], targetAtoms[t]) && bondsMatch(i, t)) {
                hits[i] = t;
                used[t] = true;
                if (match(i + 1)) {
                    return true;
                }
                used[t] = false;
            }
        }
        return false;
    }

    private static boolean atomMatches(MolAtom q, MolAtom t) {
        if (q.getAtno() == 128) {
            return ArrayTools.foundInArray(q.getList(), t.getAtno());
        }
        return q.getAtno() == t.getAtno() && (!q.isPseudo() || Objects.equals(q.getAliasstr(), t.getAliasstr()));
    }

    /**
     * @return true if each bond of query atom i to an earlier query atom has a matching
     *         bond between target atom t and that atom's hit
     */
    private boolean bondsMatch(int i, int t) {
        MolAtom q = queryAtoms[i];
        for (int k = 0; k < q.getBondCount(); k++) {
            Integer j = queryIndex.get(q.getLigand(k));
            if (j != null && j < i) {
                MolBond b = targetAtoms[t].getBondTo(targetAtoms[hits[j]]);
                int type = q.getBond(k).getType();
                if (b == null || !(type == b.getType()
                        || type >= 5 && type <= 8 && ArrayTools.foundInArray(ExpansionUtil.BOND_TYPES[type], b.getType()))) {
                    return false;
                }
            }
        }
        return true;
    }
}
