/*
 * Exercises AromUtil's ring search on fused, separate and very large molecules. It then checks how
 * ambiguous aromatic paths are marked and aromatized through R-group members, including a member
 * that holds a nested R-group. Ring results are compared by position, by count, or as sorted atom
 * sets.
 */
package beldetia.enumeration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Mols;
import beldetia.struc.RgMolecule;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class AromUtilTest {

    @Test
    void sssr() {
        Molecule naph = Mols.naphthalene(new Molecule());
        int[][] rings = AromUtil.getSSSR(naph);
        // Naphthalene must give exactly two rings, each of six atoms.
        assertEquals(2, rings.length);
        for (int[] r : rings) {
            assertEquals(6, r.length);
            // Each ring array must list its atoms in bonded order: atom i must bond to atom i+1,
            // and (i + 1) % 6 wraps the last atom back to the first.
            for (int i = 0; i < 6; i++) {
                assertNotNull(naph.getAtom(r[i]).getBondTo(naph.getAtom(r[(i + 1) % 6])));
            }
        }

        Molecule two = new Molecule();
        Mols.chain(two, 1, true, Mols.C6);
        Mols.chain(two, 4, true, Mols.C6);
        // Two separate ring chains in one molecule give two rings, one per component.
        assertEquals(2, AromUtil.getSSSR(two).length);

        Molecule large = new Molecule();
        for (int i = 0; i < 101; i++) {
            Mols.naphthalene(large);
        }
        // 101 copies of naphthalene are needed to make isLargeMolecule true, so the ring search
        // takes its large-molecule route.
        assertTrue(large.isLargeMolecule());
        Set<String> byFragments = sorted(AromUtil.getSSSR(large));
        // 101 naphthalenes with two rings each gives 202 distinct rings, and the fragment-based
        // result must equal Molecule.getSSSR as sets.
        assertEquals(202, byFragments.size());
        assertEquals(sorted(large.getSSSR()), byFragments);
    }

    /**
     * Sorting each ring's indexes makes rings with the same atoms equal, whatever their start atom
     * or direction. The TreeSet also drops duplicates, so a size of 202 means 202 different rings.
     */
    private static Set<String> sorted(int[][] rings) {
        Set<String> set = new TreeSet<String>();
        for (int[] r : rings) {
            int[] s = r.clone();
            Arrays.sort(s);
            set.add(Arrays.toString(s));
        }
        return set;
    }

    @Test
    void aromaticPathThroughRgroupMember() {
        Molecule root = new Molecule();
        // The first ring atom has atomic number 134 and is set to R1, so the ring closes only
        // through an R1 member.
        MolAtom[] ring = Mols.chain(root, 4, true, 134, 6, 6, 6, 6, 6);
        ring[0].setRgroup(1);
        Molecule member = new Molecule();
        MolAtom[] m = Mols.chain(member, 1, false, 6, 6, 6);
        MolAtom branch = Mols.chain(member, 1, false, 8)[0];
        Mols.bond(member, m[1], branch, 1);
        // The member is a three-carbon chain with an O branch on its middle carbon. Its end
        // carbons carry attachment points 1 and 2.
        m[0].addRgroupAttachmentPoint(1, 1);
        m[2].addRgroupAttachmentPoint(2, 1);
        RgMolecule rg = new RgMolecule();
        rg.setRoot(root);
        rg.addRgroup(1, member);
        // Puts ring marker 1 on graph-union atoms 1 and 5, the ends from which the path is
        // searched through the member.
        AromUtil.markAtoms(rg.getGraphUnion(), new int[] {1, 5}, 1);

        AromUtil.markAmbigAromPathsInRgroupMembers(rg);
        for (int i = 0; i < member.getAtomCount(); i++) {
            MolAtom a = member.getAtom(i);
            // Every member atom except the O branch must get the ambiguous ring marker 1, so only
            // the chain between the attachment points is on the path.
            assertEquals(a != branch, AromUtil.isMarkedAtom(a, AromUtil.createAmbigAromRingMarker(1)));
        }

        assertTrue(AromUtil.initAromatize(rg));
        AromUtil.aromatize(ring[0], member);
        for (int i = 0; i < member.getBondCount(); i++) {
            MolBond b = member.getBond(i);
            // After aromatization only the bond to the O branch, which has the branch as its
            // second atom, stays non-aromatic.
            assertEquals(b.getAtom2() != branch, b.getType() == MolBond.AROMATIC);
        }

        // the path runs through a nested R2 whose member O has no shortest path
        Molecule root2 = new Molecule();
        Mols.chain(root2, 4, true, 134, 6, 6, 6, 6, 6)[0].setRgroup(1);
        Molecule outer = new Molecule();
        // The middle atom of the outer member is itself an R atom, set to R2 on the next line.
        MolAtom[] o = Mols.chain(outer, 1, false, 6, 134, 6);
        o[1].setRgroup(2);
        o[0].addRgroupAttachmentPoint(1, 1);
        o[2].addRgroupAttachmentPoint(2, 1);
        RgMolecule nested = new RgMolecule();
        nested.setRoot(root2);
        nested.addRgroup(1, outer);
        Molecule oxygen = new Molecule();
        Mols.chain(oxygen, 1, false, 8);
        nested.addRgroup(2, oxygen);
        AromUtil.markAtoms(nested.getGraphUnion(), new int[] {1, 5}, 2);
        AromUtil.markAmbigAromPathsInRgroupMembers(nested);
        for (MolAtom a : outer.getAtomArray()) {
            // All outer atoms, the R2 atom included, must still get marker 2.
            assertTrue(AromUtil.isMarkedAtom(a, AromUtil.createAmbigAromRingMarker(2)));
        }
    }
}
