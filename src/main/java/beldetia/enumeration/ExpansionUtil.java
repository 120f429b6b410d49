package beldetia.enumeration;

import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Helpers of the Markush enumerators.
 */
public class ExpansionUtil {

    /** The concrete bond types that each bond type 0-9 stands for. */
    public static final int[][] BOND_TYPES = {{0}, {1}, {2}, {3}, {4}, {1, 2}, {1, 4}, {2, 4}, {1, 2, 3, 4}, {9}};

    /**
     * @return a deep copy of the molecule; atom properties (selection, <code>EnumIndex</code>)
     *         and property objects (<code>MARKUSH_CODE</code>) come along
     */
    public static Molecule cloneMolecule(Molecule mol) {
        return mol.cloneMolecule();
    }

    /**
     * Replaces every occurrence of an atom in the array by another.
     */
    public static void replace(MolAtom[] atoms, MolAtom oldAtom, MolAtom newAtom) {
        for (int i = 0; i < atoms.length; i++) {
            if (atoms[i] == oldAtom) {
                atoms[i] = newAtom;
            }
        }
    }

    /**
     * @return true if the bond's type stands for more than one bond type
     */
    public static boolean isBondList(MolBond bond) {
        return BOND_TYPES[bond.getType()].length > 1;
    }

    /**
     * @return a new R-group molecule with the given root and copies of the R-groups of rgmol
     */
    public static RgMolecule addRgroupDefs(Molecule mol, RgMolecule rgmol) {
        RgMolecule rg = new RgMolecule();
        rg.setRoot(mol);
        for (int i = 0; i < rgmol.getRgroupCount(); i++) {
            for (int j = 0; j < rgmol.getRgroupMemberCount(i); j++) {
                rg.addRgroup(rgmol.getRgroupId(i), rgmol.getRgroupMember(i, j).cloneMolecule());
            }
        }
        return rg;
    }

    /**
     * Puts an R-group member in place of an R atom. The ligand of order k is bonded, with the
     * type of its bond to the R atom, to the atom bearing attachment point k (to the first atom
     * of a member without attachment points). The attachment point atoms and the R atom go;
     * the member's atoms, bonds and S-groups move into mol and join the S-groups that held the
     * R atom. Ligand orders that named the R atom name the new neighbour.
     * @param selected whether the inserted atoms are selected
     */
    public static void insertRgroupMember(Molecule mol, MolAtom ratom, Molecule member, boolean selected) {
        MolAtom[] bearers = MolImportUtil.getAtomsWithAttachments(member);
        for (MolAtom ap : MolImportUtil.getAttachments(member)) {
            member.removeAtom(ap);
        }
        MolAtom[] atoms = moveAll(member, mol);
        for (MolAtom a : atoms) {
            SelectionUtil.setSelected(a, selected);
        }
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            Sgroup sg = mol.getSgroup(i);
            if (Arrays.asList(sg.getAtomArray()).contains(ratom)) {
                for (MolAtom a : atoms) {
                    sg.add(a);
                }
            }
        }
        MolAtom[] ligands = MolImportUtil.getLigandsInOrder(ratom);
        MolBond[] bonds = new MolBond[ligands.length];
        MolAtom[][] orders = new MolAtom[ligands.length][];
        for (int k = 0; k < ligands.length; k++) {
            MolAtom to = k < bearers.length ? bearers[k] : atoms[0];
            bonds[k] = new MolBond(ligands[k], to);
            bonds[k].setType(ratom.getBondTo(ligands[k]).getType());
            orders[k] = order(ligands[k], ratom, to);
        }
        mol.removeAtom(ratom);
        for (int k = 0; k < ligands.length; k++) {
            mol.add(bonds[k]);
            setOrder(ligands[k], orders[k]);
        }
    }

    /**
     * Replaces a repeating unit by n copies of it in a chain. Crossing bonds pair up as head
     * and tail (first and second, third and fourth); the tail of copy i is bonded to the head
     * of copy i + 1 with the tail bond's type, flipped units alternating head and tail. For
     * n = 0 the unit goes and the outside atoms of each pair are bonded directly; with one
     * crossing bond nothing is copied. The S-group is removed afterwards.
     * @param mol the molecule of the unit; the unit's parent molecule (the root of an
     *        RgMolecule) is the one changed
     */
    public static void insertRepeatingPart(Molecule mol, RepeatingUnitSgroup unit, int n) {
        Molecule m = unit.getParentMolecule();
        MolBond[] crossing = unit.findCrossingBonds();
        Set<MolAtom> in = atomSet(unit);
        int pairs = crossing.length / 2;
        MolAtom[] head = new MolAtom[pairs], tail = new MolAtom[pairs];
        MolAtom[] headOut = new MolAtom[pairs], tailOut = new MolAtom[pairs];
        for (int p = 0; p < pairs; p++) {
            head[p] = inner(crossing[2 * p], in);
            headOut[p] = crossing[2 * p].getOtherAtom(head[p]);
            tail[p] = inner(crossing[2 * p + 1], in);
            tailOut[p] = crossing[2 * p + 1].getOtherAtom(tail[p]);
        }
        if (n == 0) {
            MolAtom[][] ho = new MolAtom[pairs][], to = new MolAtom[pairs][];
            for (int p = 0; p < pairs; p++) {
                ho[p] = order(headOut[p], head[p], tailOut[p]);
                to[p] = order(tailOut[p], tail[p], headOut[p]);
            }
            for (MolAtom a : unit.getAtomArray()) {
                m.removeAtom(a);
            }
            for (int p = 0; p < pairs; p++) {
                MolBond b = new MolBond(headOut[p], tailOut[p]);
                b.setType(crossing[2 * p].getType());
                m.add(b);
                setOrder(headOut[p], ho[p]);
                setOrder(tailOut[p], to[p]);
            }
        } else if (n > 1 && pairs > 0) {
            Molecule part = m.cloneMolecule();
            int[] hp = new int[pairs], tp = new int[pairs];
            MolAtom[] hc = new MolAtom[pairs], tc = new MolAtom[pairs];
            for (int p = 0; p < pairs; p++) {
                hc[p] = part.getAtom(m.indexOf(head[p]));
                tc[p] = part.getAtom(m.indexOf(tail[p]));
            }
            keepUnit(m, part, unit, in);
            for (int p = 0; p < pairs; p++) {
                hp[p] = part.indexOf(hc[p]);
                tp[p] = part.indexOf(tc[p]);
            }
            MolAtom[] exit = tail.clone();
            for (int i = 2; i <= n; i++) {
                MolAtom[] copy = moveAll(part.cloneMolecule(), m);
                boolean flip = unit.isFlipped() && i % 2 == 0;
                for (int p = 0; p < pairs; p++) {
                    MolBond b = new MolBond(exit[p], copy[flip ? tp[p] : hp[p]]);
                    b.setType(crossing[2 * p + 1].getType());
                    m.add(b);
                    exit[p] = copy[flip ? hp[p] : tp[p]];
                }
            }
            for (int p = 0; p < pairs; p++) {
                MolAtom[] order = order(tailOut[p], tail[p], exit[p]);
                MolBond b = new MolBond(exit[p], tailOut[p]);
                b.setType(crossing[2 * p + 1].getType());
                m.removeBond(crossing[2 * p + 1]);
                m.add(b);
                setOrder(tailOut[p], order);
            }
        }
        if (n != 0) {
            m.ungroupSgroup(unit);
        }
        for (int i = 0; i < m.getSgroupCount(); i++) {
            if (m.getSgroup(i).getParentSgroup() == unit) {
                m.getSgroup(i).setParentSgroup(unit.getParentSgroup());
            }
        }
    }

    /**
     * Drops empty R-group members and the R-groups that no R atom of the root, or of a member
     * of an R-group in use, refers to.
     * @return the same R-group molecule
     */
    public static Molecule fixRgroupDefs(RgMolecule rgmol) {
        for (int i = rgmol.getRgroupCount() - 1; i >= 0; i--) {
            for (int j = rgmol.getRgroupMemberCount(i) - 1; j >= 0; j--) {
                if (rgmol.getRgroupMember(i, j).getAtomCount() == 0) {
                    dropMember(rgmol, rgmol.getRgroupMember(i, j));
                }
            }
        }
        Set<Integer> used = new HashSet<Integer>();
        Deque<Molecule> todo = new ArrayDeque<Molecule>();
        todo.push(rgmol.getRoot());
        while (!todo.isEmpty()) {
            Molecule part = todo.pop();
            for (int i = 0; i < part.getAtomCount(); i++) {
                MolAtom a = part.getAtom(i);
                int rg = rgmol.findRgroupIndex(a.getRgroup());
                if (a.getAtno() == 134 && rg != -1 && used.add(a.getRgroup())) {
                    for (int j = 0; j < rgmol.getRgroupMemberCount(rg); j++) {
                        todo.push(rgmol.getRgroupMember(rg, j));
                    }
                }
            }
        }
        for (int i = rgmol.getRgroupCount() - 1; i >= 0; i--) {
            if (!used.contains(rgmol.getRgroupId(i))) {
                for (int j = rgmol.getRgroupMemberCount(i) - 1; j >= 0; j--) {
                    dropMember(rgmol, rgmol.getRgroupMember(i, j));
                }
            }
        }
        return rgmol;
    }

    /**
     * Removes a member through its atoms: the R-group molecule drops a member left empty and
     * an R-group left without members. An empty member is given a placeholder atom to remove.
     */
    private static void dropMember(RgMolecule rgmol, Molecule member) {
        if (member.getAtomCount() == 0) {
            member.add(new MolAtom(0));
        }
        for (int i = member.getAtomCount() - 1; i >= 0; i--) {
            rgmol.removeAtom(member.getAtom(i));
        }
    }

    /**
     * Moves the atoms, bonds and S-groups of part into mol, keeping the ligand orders.
     * @return the atoms moved, in the part's order
     */
    private static MolAtom[] moveAll(Molecule part, Molecule mol) {
        MolAtom[] atoms = part.getAtomArray();
        MolBond[] bonds = part.getBondArray();
        MolAtom[][] orders = new MolAtom[atoms.length][];
        for (int i = 0; i < atoms.length; i++) {
            orders[i] = order(atoms[i], null, null);
        }
        for (MolBond b : bonds) {
            part.removeBond(b);
        }
        for (MolAtom a : atoms) {
            mol.add(a);
        }
        for (MolBond b : bonds) {
            mol.add(b);
        }
        for (int i = 0; i < atoms.length; i++) {
            setOrder(atoms[i], orders[i]);
        }
        for (int i = 0; i < part.getSgroupCount(); i++) {
            mol.addSgroup(part.getSgroup(i));
        }
        return atoms;
    }

    /**
     * Reduces a copy of m to the atoms of the unit and the S-groups lying inside it.
     */
    private static void keepUnit(Molecule m, Molecule copy, Sgroup unit, Set<MolAtom> in) {
        List<Sgroup> kept = new ArrayList<Sgroup>();
        for (int s = m.getSgroupCount() - 1; s >= 0; s--) {
            Sgroup sg = m.getSgroup(s);
            if (sg != unit && in.containsAll(Arrays.asList(sg.getAtomArray()))) {
                kept.add(copy.getSgroup(s));
            } else {
                copy.ungroupSgroup(copy.getSgroup(s));
            }
        }
        for (Sgroup sg : kept) {
            if (!kept.contains(sg.getParentSgroup())) {
                sg.setParentSgroup(unit.getParentSgroup());
            }
        }
        for (int i = m.getAtomCount() - 1; i >= 0; i--) {
            if (!in.contains(m.getAtom(i))) {
                copy.removeAtom(copy.getAtom(i));
            }
        }
    }

    /**
     * @return the ligand order of an R atom, or an order other than the bond order, with one
     *         neighbour replaced by another; null for an atom whose order is its bond order
     */
    private static MolAtom[] order(MolAtom atom, MolAtom oldAtom, MolAtom newAtom) {
        MolAtom[] order = MolImportUtil.getLigandsInOrder(atom);
        if (atom.getAtno() != 134 && Arrays.equals(order, atom.getLigands())) {
            return null;
        }
        replace(order, oldAtom, newAtom);
        return order;
    }

    private static void setOrder(MolAtom atom, MolAtom[] order) {
        if (order != null) {
            MolImportUtil.setLigandOrders(atom, order);
        }
    }

    private static MolAtom inner(MolBond b, Set<MolAtom> in) {
        return in.contains(b.getAtom1()) ? b.getAtom1() : b.getAtom2();
    }

    static Set<MolAtom> atomSet(Sgroup sg) {
        Set<MolAtom> set = Collections.newSetFromMap(new IdentityHashMap<MolAtom, Boolean>());
        set.addAll(Arrays.asList(sg.getAtomArray()));
        return set;
    }
}
