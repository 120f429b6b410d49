/*
 * Exercises the structure model: R-group molecules and how their atoms are indexed, cloned and
 * removed, implicit hydrogen counts as bonds and charge change, explicit ligand order on an R
 * atom, and repeating-unit S-groups under cloning and atom removal.
 */
package beldetia.struc;

import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class StructureModelTest {

    /**
     * Builds a single-bonded chain of the given atomic numbers.
     */
    static Molecule chain(int... atnos) {
        Molecule m = new Molecule();
        Mols.chain(m, 1, false, atnos);
        return m;
    }

    @Test
    void rgMoleculeIndexesTheGraphUnionAndDropsEmptiedMembers() {
        RgMolecule rg = new RgMolecule();
        // Root atom 1 (number 134) refers to R-group 1.
        rg.setRoot(chain(6, 134));
        rg.getRoot().getAtom(1).setRgroup(1);
        Molecule cl = chain(17);
        MolAtom clAtom = cl.getAtom(0);
        rg.addRgroup(1, chain(8, 7));
        rg.addRgroup(1, cl);
        rg.addRgroup(2, chain(9));

        // getAtomCount counts only the two root atoms, while the graph union spans root 0-1, R1
        // members 2-3 and 4, and R2 at 5, giving 6.
        assertEquals(2, rg.getAtomCount());
        assertEquals(6, rg.getGraphUnion().getAtomCount());
        assertSame(cl.getAtom(0), rg.getAtom(4));
        assertEquals(4, rg.indexOf(cl.getAtom(0)));
        assertEquals(1, rg.rgroupIdOf(cl.getAtom(0)));
        // Atoms of the root belong to no R-group and give -1.
        assertEquals(-1, rg.rgroupIndexOf(rg.getAtom(0)));
        // The member id encodes both the R-group index 0 and the member index 1.
        long id = rg.getRgroupMemberID(cl.getAtom(0));
        assertEquals(0, rg.getRgroupIndex(id));
        assertEquals(1, rg.getRgroupMemberIndex(id));

        // Cloned before the removals; the later checks show the copy keeps both R groups and owns
        // distinct atom objects.
        RgMolecule copy = (RgMolecule) rg.cloneMolecule();
        // Removing the only atom of a member removes that member as well.
        rg.removeAtom(clAtom);
        assertEquals(1, rg.getRgroupMemberCount(0));
        // Index 4 now holds the fluorine of R2; emptying R2 drops the group, so its id is no
        // longer found.
        rg.removeAtom(rg.getAtom(4));
        assertEquals(-1, rg.findRgroupIndex(2));
        assertEquals(2, copy.getRgroupCount());
        assertEquals(17, copy.getAtom(4).getAtno());
        assertNotSame(clAtom, copy.getAtom(4));
    }

    @Test
    void implicitHydrogensCountBondOrdersAndCharge() {
        // A C-O single bond leaves the carbon three implicit hydrogens.
        Molecule m = chain(6, 8);
        assertEquals(3, m.getAtom(0).getImplicitHcount());
        // valenceCheck is called after each bond or charge change before the counts are read.
        m.getBond(0).setType(2);
        m.valenceCheck();
        assertEquals(0, m.getAtom(1).getImplicitHcount());
        // With a positive oxygen and an aromatic bond the carbon keeps 2 hydrogens and the oxygen
        // none.
        m.getAtom(1).setCharge(1);
        m.getBond(0).setType(MolBond.AROMATIC);
        m.valenceCheck();
        assertEquals(2, m.getAtom(0).getImplicitHcount());
        assertEquals(0, m.getAtom(1).getImplicitHcount());
        // A bond of type 9 does not count toward the carbon's valence, so it gets 4 hydrogens.
        m.getBond(0).setType(9);
        m.valenceCheck();
        assertEquals(4, m.getAtom(0).getImplicitHcount());
        // With checking disabled, adding a second C-O bond leaves the count at 4.
        m.setValenceCheckEnabled(false);
        m.add(new MolBond(m.getAtom(0), m.getAtom(1)));
        assertEquals(4, m.getAtom(0).getImplicitHcount());
    }

    @Test
    void explicitLigandOrderDropsRemovedNeighbour() {
        // R atom 1 sits between C and O and gets N as a third neighbour.
        Molecule m = chain(6, 134, 8);
        MolAtom c = m.getAtom(0);
        MolAtom r = m.getAtom(1);
        MolAtom o = m.getAtom(2);
        MolAtom n = new MolAtom(7);
        m.add(n);
        m.add(new MolBond(r, n));
        MolImportUtil.setLigandOrders(r, new MolAtom[] {o, c, n});
        assertArrayEquals(new MolAtom[] {o, c, n}, MolImportUtil.getLigandsInOrder(r));
        // Dropping the bond to C zeroes C's order, and N keeps order 2 without renumbering.
        m.removeBond(r.getBondTo(c));
        assertEquals(2, r.getLigandOrder(n));
        assertEquals(0, r.getLigandOrder(c));
        // The clone carries the remaining order over to its own O and N atoms.
        Molecule copy = m.cloneMolecule();
        assertArrayEquals(new MolAtom[] {copy.getAtom(2), copy.getAtom(3)},
                MolImportUtil.getLigandsInOrder(copy.getAtom(1)));
    }

    @Test
    void crossingBondsAndSgroupRemoval() {
        // C-C-O-C with atoms 1 and 2 in the unit; bonds 0 and 2 leave the unit and count as
        // crossing.
        Molecule m = chain(6, 6, 8, 6);
        RepeatingUnitSgroup sru = new RepeatingUnitSgroup(m);
        sru.add(m.getAtom(1));
        sru.add(m.getAtom(2));
        m.addSgroup(sru);
        assertArrayEquals(new MolBond[] {m.getBond(0), m.getBond(2)}, sru.findCrossingBonds());
        Molecule copy = m.cloneMolecule();
        // The cloned S-group points to the copy and to the copy's atoms.
        assertSame(copy, copy.getSgroup(0).getParentMolecule());
        assertSame(copy.getAtom(2), copy.getSgroup(0).getAtom(1));
        // With option 16 the removed atom stays counted in the copy's S-group, unlike the plain
        // removals below.
        copy.removeAtom(copy.getAtom(1), 16);
        assertEquals(2, copy.getSgroup(0).getAtomCount());
        // Removing atom 2 leaves atom 1 at the same index; removing that last member deletes the
        // S-group.
        m.removeAtom(m.getAtom(2));
        assertEquals(1, sru.getAtomCount());
        m.removeAtom(m.getAtom(1));
        assertEquals(0, m.getSgroupCount());
    }
}
