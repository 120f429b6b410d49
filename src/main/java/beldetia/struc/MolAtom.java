package beldetia.struc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An atom. Atom numbers: 1-118 elements; 128 atom list; 134 R-group atom; 136 pseudo atom;
 * 137 multicenter atom; 138 attachment point atom.
 */
public class MolAtom {

    private int atno;
    private int charge = 0;
    private int massno = 0;
    private int[] list = null;
    private int rgroup = 0;
    private String aliasstr = null;
    private int setSeq = 0;
    private int attachmentOrder = 0;
    private int implicitH = 0;
    private Map<String, Integer> qprops = new LinkedHashMap<String, Integer>();
    private Map<String, Object> properties = new LinkedHashMap<String, Object>();

    MoleculeGraph parent = null;
    final List<MolBond> bonds = new ArrayList<MolBond>();
    /** Explicit ligand order, or null for the order of the bonds. */
    List<MolAtom> ligandOrder = null;

    /**
     * Creates an atom with the given atom number.
     */
    public MolAtom(int atno) {
        this.atno = atno;
    }

    /**
     * @return the atomic number of an element symbol
     * @see PeriodicSystem#findAtomicNumber(String)
     */
    public static int numOf(String symbol) {
        return PeriodicSystem.findAtomicNumber(symbol);
    }

    /**
     * @return a copy of the atom's own data, without bonds and parent
     */
    public MolAtom clone() {
        MolAtom a = new MolAtom(atno);
        a.set(this);
        a.implicitH = implicitH;
        return a;
    }

    /**
     * Copies the atom number, charge, mass number, list, R-group id, alias, set number,
     * query properties, attachment order and the properties of another atom.
     */
    public void set(MolAtom a) {
        atno = a.atno;
        charge = a.charge;
        massno = a.massno;
        list = a.list == null ? null : a.list.clone();
        rgroup = a.rgroup;
        aliasstr = a.aliasstr;
        setSeq = a.setSeq;
        qprops = new LinkedHashMap<String, Integer>(a.qprops);
        attachmentOrder = a.attachmentOrder;
        properties = new LinkedHashMap<String, Object>(a.properties);
    }

    public int getAtno() {
        return atno;
    }

    public void setAtno(int atno) {
        this.atno = atno;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    /**
     * @return the mass number, 0 for the natural isotope mix
     */
    public int getMassno() {
        return massno;
    }

    public void setMassno(int massno) {
        this.massno = massno;
    }

    /**
     * @return the element numbers of an atom list (atom number 128), or null
     */
    public int[] getList() {
        return list;
    }

    public void setList(int[] list) {
        this.list = list;
    }

    /**
     * @return the R-group id of an R-group atom, 0 for other atoms
     */
    public int getRgroup() {
        return rgroup;
    }

    public void setRgroup(int rgroup) {
        this.rgroup = rgroup;
    }

    /**
     * @return true for a pseudo atom (atom number 136)
     */
    public boolean isPseudo() {
        return atno == 136;
    }

    public String getAliasstr() {
        return aliasstr;
    }

    /**
     * Sets the alias. The String object given is kept as it is.
     */
    public void setAliasstr(String alias) {
        aliasstr = alias;
    }

    public int getSetSeq() {
        return setSeq;
    }

    public void setSetSeq(int setSeq) {
        this.setSeq = setSeq;
    }

    /**
     * @return the order (1, 2, ...) of an attachment point atom (atom number 138)
     */
    public int getAttachmentOrder() {
        return attachmentOrder;
    }

    public void setAttachmentOrder(int order) {
        attachmentOrder = order;
    }

    /**
     * @return the implicit hydrogen count computed by the last valence check
     */
    public int getImplicitHcount() {
        return implicitH;
    }

    /**
     * Computes the implicit hydrogen count: the usual valence less the bond orders (aromatic
     * counting 1.5 rounded up, coordinate 0, query bonds 1) and the absolute charge.
     */
    void computeImplicitHcount() {
        int valence = PeriodicSystem.getValence(atno);
        if (valence == 0) {
            implicitH = 0;
            return;
        }
        int halves = 0;
        for (MolBond b : bonds) {
            int t = b.getType();
            halves += t == MolBond.AROMATIC ? 3 : t == 9 ? 0 : t <= 3 ? 2 * t : 2;
        }
        implicitH = Math.max(0, valence - (halves + 1) / 2 - Math.abs(charge));
    }

    /**
     * @return true if the atom has an aromatic bond
     */
    public boolean hasAromaticBond() {
        for (MolBond b : bonds) {
            if (b.getType() == MolBond.AROMATIC) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param name a query property name, e.g. <code>R</code> ring count, <code>r</code> smallest ring size
     * @return its value, 0 when absent
     */
    public int getQPropAsInt(String name) {
        Integer v = qprops.get(name);
        return v == null ? 0 : v.intValue();
    }

    public void setQProp(String name, int value) {
        qprops.put(name, value);
    }

    /**
     * @return the names of the query properties set
     */
    public Set<String> qPropKeySet() {
        return qprops.keySet();
    }

    /**
     * Adds an attachment point: an atom of number 138 with the given order, bonded to this
     * atom with the given bond type. The atom must be in a molecule.
     */
    public void addRgroupAttachmentPoint(int order, int bondType) {
        MolAtom ap = new MolAtom(138);
        ap.setAttachmentOrder(order);
        Molecule mol = (Molecule) parent;
        mol.add(ap);
        MolBond b = new MolBond(this, ap);
        b.setType(bondType);
        mol.add(b);
    }

    /**
     * @return the graph that holds the atom
     */
    public MoleculeGraph getParent() {
        return parent;
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    /**
     * @return the bond to the other atom, or null
     */
    public MolBond getBondTo(MolAtom other) {
        for (MolBond b : bonds) {
            if (b.getOtherAtom(this) == other) {
                return b;
            }
        }
        return null;
    }

    /**
     * @return the atom at the other end of bond i
     */
    public MolAtom getLigand(int i) {
        return bonds.get(i).getOtherAtom(this);
    }

    /**
     * @return the neighbours in bond order
     */
    public MolAtom[] getLigands() {
        MolAtom[] ligands = new MolAtom[bonds.size()];
        for (int i = 0; i < ligands.length; i++) {
            ligands[i] = getLigand(i);
        }
        return ligands;
    }

    /**
     * Returns the place of a neighbour in the ligand order: the explicit order if one was set,
     * then the other neighbours in bond order.
     * @return the 1-based place, 0 if the atom is not a neighbour
     */
    public int getLigandOrder(MolAtom ligand) {
        if (getBondTo(ligand) == null) {
            return 0;
        }
        int place = 0;
        if (ligandOrder != null) {
            for (MolAtom a : ligandOrder) {
                if (getBondTo(a) != null) {
                    place++;
                    if (a == ligand) {
                        return place;
                    }
                }
            }
        }
        for (MolBond b : bonds) {
            MolAtom a = b.getOtherAtom(this);
            if (ligandOrder == null || !ligandOrder.contains(a)) {
                place++;
                if (a == ligand) {
                    return place;
                }
            }
        }
        return 0;
    }

    /**
     * Sets the ligand order explicitly: attachment point k of an R atom goes to ligands[k-1].
     */
    public void setLigandOrder(MolAtom[] ligands) {
        ligandOrder = new ArrayList<MolAtom>(Arrays.asList(ligands));
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void putProperty(String key, Object value) {
        properties.put(key, value);
    }

    public void removeProperty(String key) {
        properties.remove(key);
    }

    public boolean containsPropertyKey(String key) {
        return properties.containsKey(key);
    }

    /**
     * @return the property keys in insertion order
     */
    public Set<String> propertyKeySet() {
        return properties.keySet();
    }

    public int propertyCount() {
        return properties.size();
    }
}
