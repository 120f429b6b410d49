package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * A Markush structure: a root molecule and R-groups, each an id with an ordered list of
 * member molecules. Atom indexes of getAtom and indexOf are those of the graph union: root
 * atoms first, then the atoms of each member, R-group by R-group, member by member.
 */
public class RgMolecule extends Molecule {

    private Molecule root = new Molecule();
    private List<Integer> rgroupIds = new ArrayList<Integer>();
    private List<List<Molecule>> members = new ArrayList<List<Molecule>>();

    /**
     * Creates an R-group molecule with an empty root.
     */
    public RgMolecule() {
    }

    public Molecule getRoot() {
        return root;
    }

    public void setRoot(Molecule root) {
        this.root = root;
    }

    public int getRgroupCount() {
        return rgroupIds.size();
    }

    public int getRgroupId(int rgIndex) {
        return rgroupIds.get(rgIndex);
    }

    /**
     * @return the index of the R-group with the given id, or -1
     */
    public int findRgroupIndex(int id) {
        return rgroupIds.indexOf(id);
    }

    public int getRgroupMemberCount(int rgIndex) {
        return members.get(rgIndex).size();
    }

    public Molecule getRgroupMember(int rgIndex, int memberIndex) {
        return members.get(rgIndex).get(memberIndex);
    }

    /**
     * Appends a member to the R-group of the given id; a new R-group is created at the end.
     */
    public void addRgroup(int id, Molecule member) {
        int i = findRgroupIndex(id);
        if (i == -1) {
            rgroupIds.add(id);
            members.add(new ArrayList<Molecule>());
            i = rgroupIds.size() - 1;
        }
        members.get(i).add(member);
    }

    /**
     * @return the index of the R-group whose member holds the atom, -1 for root atoms
     */
    public int rgroupIndexOf(MolAtom atom) {
        long id = getRgroupMemberID(atom);
        return id == -1 ? -1 : getRgroupIndex(id);
    }

    /**
     * @return the id of the R-group whose member holds the atom, -1 for root atoms
     */
    public int rgroupIdOf(MolAtom atom) {
        int i = rgroupIndexOf(atom);
        return i == -1 ? -1 : getRgroupId(i);
    }

    /**
     * @return the R-group index and member index of the member that holds the atom, packed
     *         in one number; -1 if no member holds it
     */
    public long getRgroupMemberID(MolAtom atom) {
        for (int i = 0; i < members.size(); i++) {
            List<Molecule> list = members.get(i);
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).indexOf(atom) != -1) {
                    return ((long) i << 32) | j;
                }
            }
        }
        return -1;
    }

    /**
     * @return the R-group index of a member id
     */
    public int getRgroupIndex(long memberId) {
        return (int) (memberId >> 32);
    }

    /**
     * @return the member index of a member id
     */
    public int getRgroupMemberIndex(long memberId) {
        return (int) memberId;
    }

    /**
     * @return the number of root atoms
     */
    public int getAtomCount() {
        return root.getAtomCount();
    }

    /**
     * @return the atom of the given graph union index
     */
    public MolAtom getAtom(int i) {
        for (Molecule m : parts()) {
            if (i < m.getAtomCount()) {
                return m.getAtom(i);
            }
            i -= m.getAtomCount();
        }
        throw new IndexOutOfBoundsException("Atom index out of the graph union: " + i);
    }

    /**
     * @return the graph union index of the atom, or -1
     */
    public int indexOf(MolAtom atom) {
        int offset = 0;
        for (Molecule m : parts()) {
            int i = m.indexOf(atom);
            if (i != -1) {
                return offset + i;
            }
            offset += m.getAtomCount();
        }
        return -1;
    }

    /**
     * @return the root and the members in union order
     */
    private List<Molecule> parts() {
        List<Molecule> parts = new ArrayList<Molecule>();
        parts.add(root);
        for (List<Molecule> list : members) {
            parts.addAll(list);
        }
        return parts;
    }

    public void add(MolAtom atom) {
        root.add(atom);
    }

    public void add(MolBond bond) {
        root.add(bond);
    }

    public int getBondCount() {
        return root.getBondCount();
    }

    public MolBond getBond(int i) {
        return root.getBond(i);
    }

    /**
     * @return the number of S-groups of the root and of the members
     */
    public int getSgroupCount() {
        int n = 0;
        for (Molecule m : parts()) {
            n += m.getSgroupCount();
        }
        return n;
    }

    /**
     * @return an S-group: the root's first, then the members'
     */
    public Sgroup getSgroup(int i) {
        for (Molecule m : parts()) {
            if (i < m.getSgroupCount()) {
                return m.getSgroup(i);
            }
            i -= m.getSgroupCount();
        }
        throw new IndexOutOfBoundsException("S-group index: " + i);
    }

    /**
     * Removes the atom from the molecule that holds it; a member left empty and an R-group
     * left without members are dropped.
     */
    public void removeAtom(MolAtom atom, int flags) {
        if (root.indexOf(atom) != -1) {
            root.removeAtom(atom, flags);
            return;
        }
        long id = getRgroupMemberID(atom);
        if (id == -1) {
            return;
        }
        int rgIndex = getRgroupIndex(id);
        Molecule member = getRgroupMember(rgIndex, getRgroupMemberIndex(id));
        member.removeAtom(atom, flags);
        if (member.getAtomCount() == 0) {
            members.get(rgIndex).remove(member);
            if (members.get(rgIndex).isEmpty()) {
                members.remove(rgIndex);
                rgroupIds.remove(rgIndex);
            }
        }
    }

    /**
     * @return a view of all atoms and bonds in union order
     */
    public MoleculeGraph getGraphUnion() {
        SelectionMolecule union = new SelectionMolecule();
        for (Molecule m : parts()) {
            for (int i = 0; i < m.getAtomCount(); i++) {
                union.add(m.getAtom(i));
            }
            for (int i = 0; i < m.getBondCount(); i++) {
                union.add(m.getBond(i));
            }
        }
        return union;
    }

    /**
     * @return a copy of the root and of the members
     */
    public Molecule cloneMolecule() {
        RgMolecule c = (RgMolecule) super.cloneMolecule();
        c.root = root.cloneMolecule();
        c.rgroupIds = new ArrayList<Integer>(rgroupIds);
        c.members = new ArrayList<List<Molecule>>();
        for (List<Molecule> list : members) {
            List<Molecule> copy = new ArrayList<Molecule>();
            for (Molecule m : list) {
                copy.add(m.cloneMolecule());
            }
            c.members.add(copy);
        }
        return c;
    }

    public void setValenceCheckEnabled(boolean enabled) {
        super.setValenceCheckEnabled(enabled);
        for (Molecule m : parts()) {
            m.setValenceCheckEnabled(enabled);
        }
    }

    public void valenceCheck() {
        for (Molecule m : parts()) {
            m.valenceCheck();
        }
    }
}
