package beldetia.struc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A group of atoms of a molecule (S-group). Types: 2 SUP, 4 SRU, 8 FOR, 9 MIX, 10 data,
 * 13 COM, 14 multicenter.
 */
public class Sgroup implements Cloneable {

    private final int type;
    private Molecule parentMol;
    private List<MolAtom> atoms = new ArrayList<MolAtom>();
    private String subscript = null;
    private Sgroup parentSgroup = null;

    /**
     * Creates an empty S-group of the given type in the molecule. It is not yet added to the
     * molecule's S-groups.
     */
    public Sgroup(Molecule parent, int type) {
        parentMol = parent;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    public MolAtom[] getAtomArray() {
        return atoms.toArray(new MolAtom[0]);
    }

    /**
     * Adds an atom to the group.
     */
    public void add(MolAtom atom) {
        atoms.add(atom);
    }

    boolean removeAtom(MolAtom atom) {
        return atoms.remove(atom);
    }

    boolean hasAtom(MolAtom atom) {
        return atoms.contains(atom);
    }

    public String getSubscript() {
        return subscript;
    }

    public void setSubscript(String subscript) {
        this.subscript = subscript;
    }

    public Sgroup getParentSgroup() {
        return parentSgroup;
    }

    public void setParentSgroup(Sgroup parent) {
        parentSgroup = parent;
    }

    public Molecule getParentMolecule() {
        return parentMol;
    }

    void setParentMolecule(Molecule mol) {
        parentMol = mol;
    }

    /**
     * @return true for a component (type 13) with a numbered subscript such as <code>c1</code>
     */
    public boolean isOrderedComponentSgroup() {
        return type == 13 && subscript != null && subscript.matches("c\\d+");
    }

    /**
     * @return the bonds of the parent molecule with exactly one atom in the group, in bond order
     */
    public MolBond[] findCrossingBonds() {
        Set<MolAtom> in = Collections.newSetFromMap(new IdentityHashMap<MolAtom, Boolean>());
        in.addAll(atoms);
        List<MolBond> crossing = new ArrayList<MolBond>();
        for (int i = 0, n = parentMol.getBondCount(); i < n; i++) {
            MolBond b = parentMol.getBond(i);
            if (in.contains(b.getAtom1()) != in.contains(b.getAtom2())) {
                crossing.add(b);
            }
        }
        return crossing.toArray(new MolBond[0]);
    }

    /**
     * Creates a copy of the group for a copy of its molecule.
     * @param mol the new parent molecule
     * @param atomMap the atoms of the copy, by original atom
     * @return the copy; its parent S-group is still the original's
     */
    protected Sgroup cloneSgroup(Molecule mol, Map<MolAtom, MolAtom> atomMap) {
        Sgroup sg;
        try {
            sg = (Sgroup) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        sg.parentMol = mol;
        sg.atoms = new ArrayList<MolAtom>();
        for (MolAtom a : atoms) {
            sg.atoms.add(atomMap.get(a));
        }
        return sg;
    }
}
