package beldetia.enumeration;

import beldetia.enumeration.bracket.PolymerUtil;
import beldetia.enumeration.homology.HomologyConstants;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.util.IntRange;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Counts the structures that the Markush features of a molecule give. A part's count is the
 * product over its selected features: an R atom gives the sum of its members' counts, an
 * atom list its length, a bond list its number of bond types, a multicenter bond atoms x atoms
 * x types, a repeating unit the sum over its repetitions r of its inner count to the power r.
 * The atoms of R-group members count as selected, as they are when inserted.
 */
class ExpansionCounter {

    private boolean enumerateHomology = false;
    private Molecule mol = null;
    private RgMolecule rgmol = null;

    /**
     * Sets whether homology groups are enumerated; their pseudo atoms then cannot be counted.
     */
    void setEnumerateHomology(boolean enumerate) {
        enumerateHomology = enumerate;
    }

    /**
     * Sets the molecule to count in: a Molecule, or an RgMolecule whose R-groups define its R atoms.
     */
    void setMolecule(Molecule mol) {
        this.mol = mol;
        rgmol = mol instanceof RgMolecule ? (RgMolecule) mol : null;
    }

    /**
     * @param sgroupIndex the index of a repeating unit in the molecule
     * @return the number of structures the features inside the unit give
     * @throws ExpansionException if they cannot be counted
     */
    BigInteger countRepUnitChildrenExpansionsLarge(int sgroupIndex) throws ExpansionException {
        Sgroup unit = mol.getSgroup(sgroupIndex);
        Molecule part = unit.getParentMolecule();
        return count(part, ExpansionUtil.atomSet(unit), unit, part == root());
    }

    /**
     * @param atomIndex the index of an R atom in the molecule
     * @return the number of structures each member of its R-group gives
     * @throws ExpansionException if there is no definition for the R atom or a member cannot be counted
     */
    BigInteger[] countExpansionsInRgroupMemberNodesLarge(int atomIndex) throws ExpansionException {
        MolAtom ratom = mol.getAtom(atomIndex);
        int rg = rgroupIndex(ratom);
        BigInteger[] counts = new BigInteger[rgmol.getRgroupMemberCount(rg)];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = countMember(rgmol.getRgroupMember(rg, i));
        }
        return counts;
    }

    private Molecule root() {
        return rgmol != null ? rgmol.getRoot() : mol;
    }

    private int rgroupIndex(MolAtom ratom) throws ExpansionException {
        int rg = rgmol == null ? -1 : rgmol.findRgroupIndex(ratom.getRgroup());
        if (rg == -1) {
            throw new ExpansionException("No definition for R" + ratom.getRgroup());
        }
        return rg;
    }

    private BigInteger countMember(Molecule member) throws ExpansionException {
        return count(member, new HashSet<MolAtom>(Arrays.asList(member.getAtomArray())), null, false);
    }

    /**
     * Counts the features of the atoms in scope and of the bonds between them, a repeating
     * unit inside the scope (other than self) as one feature.
     */
    private BigInteger count(Molecule part, Set<MolAtom> scope, Sgroup self, boolean sel)
            throws ExpansionException {
        BigInteger n = BigInteger.ONE;
        Set<MolAtom> rest = new HashSet<MolAtom>(scope);
        for (Sgroup unit : units(part, sel)) {
            List<MolAtom> atoms = Arrays.asList(unit.getAtomArray());
            if (unit != self && rest.containsAll(atoms)) {
                rest.removeAll(atoms);
                n = n.multiply(countUnit(part, unit, sel));
            }
        }
        for (MolAtom a : rest) {
            if (sel && !SelectionUtil.isSelected(a)) {
                continue;
            }
            if (a.getAtno() == 128) {
                n = n.multiply(BigInteger.valueOf(a.getList().length));
            } else if (a.getAtno() == 134) {
                BigInteger sum = BigInteger.ZERO;
                int rg = rgroupIndex(a);
                for (int i = 0; i < rgmol.getRgroupMemberCount(rg); i++) {
                    sum = sum.add(countMember(rgmol.getRgroupMember(rg, i)));
                }
                n = n.multiply(sum);
            } else if (enumerateHomology && a.isPseudo() && HomologyConstants.isHomology(a.getAliasstr())) {
                throw new ExpansionException("Homology group " + a.getAliasstr() + " is not counted");
            }
        }
        for (int i = 0; i < part.getBondCount(); i++) {
            MolBond b = part.getBond(i);
            MolAtom a1 = b.getAtom1();
            MolAtom a2 = b.getAtom2();
            if (!scope.contains(a1) || !scope.contains(a2) || !(rest.contains(a1) || rest.contains(a2))
                    || sel && !(SelectionUtil.isSelected(a1) && SelectionUtil.isSelected(a2))) {
                continue;
            }
            int k = ExpansionUtil.BOND_TYPES[b.getType()].length;
            MulticenterSgroup m1 = a1.getAtno() == 137 ? part.findContainingMulticenterSgroup(a1) : null;
            MulticenterSgroup m2 = a2.getAtno() == 137 ? part.findContainingMulticenterSgroup(a2) : null;
            if ((m1 != null || m2 != null) && b.getType() != 9) {
                k *= (m1 == null ? 1 : m1.getAtomCount()) * (m2 == null ? 1 : m2.getAtomCount());
            }
            n = n.multiply(BigInteger.valueOf(k));
        }
        return n;
    }

    /**
     * @return the sum over the unit's repetitions r of its inner count to the power r
     */
    private BigInteger countUnit(Molecule part, Sgroup unit, boolean sel) throws ExpansionException {
        BigInteger inner = count(part, ExpansionUtil.atomSet(unit), unit, sel);
        IntRange range = new IntRange(unit.findCrossingBonds().length > 1 ? unit.getSubscript() : "1");
        range.setMaxCount(10);
        BigInteger sum = BigInteger.ZERO;
        while (range.hasNext()) {
            sum = sum.add(inner.pow(range.next()));
        }
        return sum;
    }

    /**
     * @return the repeating units that RepeatingUnitEnumerator expands, largest first
     */
    private static List<Sgroup> units(Molecule part, boolean sel) {
        List<Sgroup> units = new ArrayList<Sgroup>();
        for (int i = 0; i < part.getSgroupCount(); i++) {
            Sgroup sg = part.getSgroup(i);
            if (sg instanceof RepeatingUnitSgroup && !PolymerUtil.isPolymerSgroup(sg)
                    && (!sel || SelectionUtil.isSelected(sg)) && sg.findCrossingBonds().length <= 4) {
                units.add(sg);
            }
        }
        units.sort((a, b) -> b.getAtomCount() - a.getAtomCount());
        return units;
    }
}
