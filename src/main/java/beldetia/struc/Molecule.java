package beldetia.struc;

import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A molecule: atoms, bonds, S-groups and property objects.
 */
public class Molecule extends MoleculeGraph implements Cloneable {

    List<Sgroup> sgroups = new ArrayList<Sgroup>();
    private Map<String, Object> propertyObjects = new LinkedHashMap<String, Object>();
    private MDocument document = null;
    private boolean valenceCheckEnabled = true;

    /**
     * Creates an empty molecule.
     */
    public Molecule() {
    }

    /**
     * Adds an atom and sets its parent.
     */
    public void add(MolAtom atom) {
        atoms.add(atom);
        atom.parent = this;
        checkValence(atom);
    }

    /**
     * Adds a bond and registers it in both atoms.
     */
    public void add(MolBond bond) {
        bonds.add(bond);
        bond.getAtom1().bonds.add(bond);
        bond.getAtom2().bonds.add(bond);
        checkValence(bond.getAtom1());
        checkValence(bond.getAtom2());
    }

    /**
     * Removes an atom and its bonds, also from the S-groups that hold it; an S-group left
     * empty is dropped.
     */
    public void removeAtom(MolAtom atom) {
        removeAtom(atom, 0);
    }

    /**
     * Removes an atom and its bonds.
     * @param flags 16: leave the S-groups as they are; otherwise the atom is removed from the
     *        S-groups that hold it and an S-group left empty is dropped
     */
    public void removeAtom(MolAtom atom, int flags) {
        for (int i = atom.bonds.size() - 1; i >= 0; i--) {
            removeBond(atom.bonds.get(i));
        }
        atoms.remove(atom);
        atom.parent = null;
        if ((flags & 16) == 0) {
            for (int i = sgroups.size() - 1; i >= 0; i--) {
                Sgroup sg = sgroups.get(i);
                if (sg.removeAtom(atom) && sg.getAtomCount() == 0) {
                    sgroups.remove(i);
                }
            }
        }
    }

    /**
     * Removes a bond; the neighbours drop each other from an explicit ligand order.
     */
    public void removeBond(MolBond bond) {
        bonds.remove(bond);
        MolAtom a1 = bond.getAtom1();
        MolAtom a2 = bond.getAtom2();
        a1.bonds.remove(bond);
        a2.bonds.remove(bond);
        if (a1.ligandOrder != null) {
            a1.ligandOrder.remove(a2);
        }
        if (a2.ligandOrder != null) {
            a2.ligandOrder.remove(a1);
        }
        checkValence(a1);
        checkValence(a2);
    }

    /**
     * Removes all atoms, bonds and S-groups.
     */
    public void removeAll() {
        for (int i = getAtomCount() - 1; i >= 0; i--) {
            removeAtom(getAtom(i));
        }
        sgroups.clear();
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    /**
     * @return the bonds, getBond(0) to getBond(getBondCount() - 1)
     */
    public MolBond[] getBondArray() {
        MolBond[] array = new MolBond[getBondCount()];
        for (int i = 0; i < array.length; i++) {
            array[i] = getBond(i);
        }
        return array;
    }

    public int getSgroupCount() {
        return sgroups.size();
    }

    public Sgroup getSgroup(int i) {
        return sgroups.get(i);
    }

    /**
     * Adds an S-group; this molecule becomes its parent molecule.
     */
    public void addSgroup(Sgroup sg) {
        sg.setParentMolecule(this);
        sgroups.add(sg);
    }

    /**
     * @return the smallest S-group that holds the atom, or null
     */
    public Sgroup findSgroupOf(MolAtom atom) {
        Sgroup found = null;
        for (int i = 0, n = getSgroupCount(); i < n; i++) {
            Sgroup sg = getSgroup(i);
            if (sg.hasAtom(atom) && (found == null || sg.getAtomCount() < found.getAtomCount())) {
                found = sg;
            }
        }
        return found;
    }

    /**
     * @return the multicenter S-group whose centre is the atom, or null
     */
    public MulticenterSgroup findContainingMulticenterSgroup(MolAtom atom) {
        for (int i = 0, n = getSgroupCount(); i < n; i++) {
            Sgroup sg = getSgroup(i);
            if (sg instanceof MulticenterSgroup && ((MulticenterSgroup) sg).getCenter() == atom) {
                return (MulticenterSgroup) sg;
            }
        }
        return null;
    }

    /**
     * Removes the S-group and keeps its atoms.
     */
    public void ungroupSgroup(Sgroup sg) {
        sg.getParentMolecule().sgroups.remove(sg);
    }

    /**
     * @return a deep copy of the same class
     */
    public Object clone() {
        return cloneMolecule();
    }

    /**
     * @return a deep copy of the same class in the same atom, bond and S-group order; atom
     *         properties and property objects are copied as maps of the same values, the
     *         document is shared
     */
    public Molecule cloneMolecule() {
        Molecule m;
        try {
            m = (Molecule) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        m.atoms = new ArrayList<MolAtom>();
        m.bonds = new ArrayList<MolBond>();
        m.sgroups = new ArrayList<Sgroup>();
        m.propertyObjects = new LinkedHashMap<String, Object>(propertyObjects);
        Map<MolAtom, MolAtom> map = new IdentityHashMap<MolAtom, MolAtom>();
        for (MolAtom a : atoms) {
            MolAtom c = a.clone();
            c.parent = m;
            m.atoms.add(c);
            map.put(a, c);
        }
        for (MolBond b : bonds) {
            MolBond c = new MolBond(map.get(b.getAtom1()), map.get(b.getAtom2()));
            c.setType(b.getType());
            c.setSetSeq(b.getSetSeq());
            m.bonds.add(c);
            c.getAtom1().bonds.add(c);
            c.getAtom2().bonds.add(c);
        }
        for (MolAtom a : atoms) {
            if (a.ligandOrder != null) {
                List<MolAtom> order = new ArrayList<MolAtom>();
                for (MolAtom l : a.ligandOrder) {
                    if (map.containsKey(l)) {
                        order.add(map.get(l));
                    }
                }
                map.get(a).ligandOrder = order;
            }
        }
        Map<Sgroup, Sgroup> sgmap = new IdentityHashMap<Sgroup, Sgroup>();
        for (Sgroup sg : sgroups) {
            Sgroup c = sg.cloneSgroup(m, map);
            sgmap.put(sg, c);
            m.sgroups.add(c);
        }
        for (Sgroup c : m.sgroups) {
            if (sgmap.containsKey(c.getParentSgroup())) {
                c.setParentSgroup(sgmap.get(c.getParentSgroup()));
            }
        }
        return m;
    }

    /**
     * @return the molecule itself
     */
    public MoleculeGraph getGraphUnion() {
        return this;
    }

    /**
     * Sets whether adding or removing atoms and bonds runs the valence check.
     */
    public void setValenceCheckEnabled(boolean enabled) {
        valenceCheckEnabled = enabled;
    }

    /**
     * Computes the implicit hydrogen count of each atom.
     */
    public void valenceCheck() {
        for (MolAtom a : atoms) {
            a.computeImplicitHcount();
        }
    }

    private void checkValence(MolAtom a) {
        if (valenceCheckEnabled) {
            a.computeImplicitHcount();
        }
    }

    public MDocument getDocument() {
        return document;
    }

    void setDocument(MDocument doc) {
        document = doc;
    }

    public Object getPropertyObject(String key) {
        return propertyObjects.get(key);
    }

    public void setPropertyObject(String key, Object value) {
        propertyObjects.put(key, value);
    }

    /**
     * @return the keys of the property objects
     */
    public Set<String> propertyObjectKeySet() {
        return propertyObjects.keySet();
    }
}
