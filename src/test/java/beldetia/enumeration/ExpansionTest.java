/*
 * Checks the rules the enumeration jobs rely on. It covers how ExpansionCounter multiplies
 * features and sums R-group members, how scripted random draws are weighted, how a member is
 * spliced in by ligand order, how flipped repeating units are expanded, and how unused or empty
 * R-group definitions are dropped. Structures are built with the local Mols helpers and compared
 * through their sig strings.
 */
package beldetia.enumeration;

import static beldetia.enumeration.Mols.*;
import static org.junit.jupiter.api.Assertions.*;

import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import org.junit.jupiter.api.Test;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the enumeration jobs rest on.
 */
class ExpansionTest {

    @Test
    void counterMultipliesFeaturesAndSumsMembers() throws Exception {
        // C-[N,O]n(1-2)-C=?C(-R2) with a position-variation Cl over three atoms; R2 = {C, [N,O,S]}
        Molecule m = mol("C N,O C C X Cl R2", 0, 1, 1, 1, 2, 1, 2, 3, 5, 4, 5, 1, 3, 6, 1);
        // The repeating unit covers only the N,O list atom, repeated once or twice.
        group(m, new RepeatingUnitSgroup(m), 1).setSubscript("1-2");
        // The Cl position varies over atoms 0, 2 and 3 through the multicenter atom X at index 4.
        group(m, new MulticenterSgroup(m), 0, 2, 3).setCenter(m.getAtom(4));
        // R1 has two members, a lone C and m, and R2 has a lone C and the N,O,S list.
        RgMolecule rg = rg(mol("C R1", 0, 1, 1), 1, mol("C"), 1, m, 2, mol("C"), 2, mol("N,O,S"));
        // The expected 144 comes from (2 + 4) list choices over one or two repeats, times 2 bond
        // types, times 3 Cl positions, times 1 + 3 R2 choices: 6 * 2 * 3 * 4 = 144.
        ExpansionCounter ec = new ExpansionCounter();
        ec.setMolecule(rg);
        // (2 + 2^2) * 2 * 3 * (1 + 3)
        assertArrayEquals(new BigInteger[] {BigInteger.ONE, BigInteger.valueOf(144)},
                ec.countExpansionsInRgroupMemberNodesLarge(1));
        assertEquals(BigInteger.TWO, ec.countRepUnitChildrenExpansionsLarge(0));

        ec.setMolecule(rg(mol("C R1", 0, 1, 1), 1, mol("C R9", 0, 1, 1)));
        // A member that refers to R9, which has no definition, cannot be counted and must throw.
        assertThrows(ExpansionException.class, () -> ec.countExpansionsInRgroupMemberNodesLarge(1));
        Molecule alkyl = mol("C");
        alkyl.getAtom(0).setAtno(136);
        alkyl.getAtom(0).setAliasstr("Alkyl");
        ec.setMolecule(rg(mol("C R1", 0, 1, 1), 1, alkyl));
        // An Alkyl pseudo atom counts as one expansion while homology enumeration is off; once it
        // is on, the same molecule must throw.
        assertEquals(BigInteger.ONE, ec.countExpansionsInRgroupMemberNodesLarge(1)[0]);
        ec.setEnumerateHomology(true);
        assertThrows(ExpansionException.class, () -> ec.countExpansionsInRgroupMemberNodesLarge(1));
    }

    /** Enumerates at random with scripted draws; returns the weights the draws were given. */
    private static double[] randomRun(RgMolecule defs, List<String> out, int... draws) {
        // A one-element array lets the anonymous generator hand its last weights back, because a
        // local variable cannot be reassigned from inside it.
        double[][] weights = new double[1][];
        RgroupEnumerator re = new RgroupEnumerator();
        re.setRandom(true);
        re.setNumOfEnums(draws.length);
        // Draws are returned in script order, and each call overwrites the stored weights, so the
        // method returns the weights of the last draw.
        re.randomGenerator = new MolEnumerator.RandomGenerator() {
            private int k = 0;

            public int generate(double[] w) {
                weights[0] = w;
                return draws[k++];
            }
        };
        re.setMol(defs.getRoot(), defs);
        while (re.hasMoreElements()) {
            out.add(sig(re.nextElement()));
        }
        return weights[0];
    }

    @Test
    void randomBranchesSpreadByCountsOrEqually() {
        List<String> out = new ArrayList<String>();
        double[] w = randomRun(rg(mol("C R1", 0, 1, 1), 1, mol("C"), 1, mol("N,O,S")), out, 1, 0, 1, 1);
        // Branch weights follow member expansion counts: the lone C has 1 and the N,O,S list 3.
        // The list atom itself stays as L in the output.
        assertArrayEquals(new double[] {1, 3}, w);
        assertEquals(List.of("C.C|0-1:1", "C.L|0-1:1", "C.L|0-1:1", "C.L|0-1:1"), out);
        w = randomRun(rg(mol("C R1", 0, 1, 1), 1, mol("N,O,S"), 1, mol("C R9", 0, 1, 1)), out, 1);
        // When a member refers to the undefined R9, both branches get equal weight 1.
        assertArrayEquals(new double[] {1, 1}, w);
    }

    @Test
    void rgroupMemberAttachesByLigandOrder() {
        // R5 and O on R1, R1 orders them O first; R5 orders R1 before its carbon
        Molecule m = mol("R5 R1 O C", 0, 3, 1, 0, 1, 1, 1, 2, 2);
        MolAtom r5 = m.getAtom(0), r1 = m.getAtom(1), o = m.getAtom(2), c = m.getAtom(3);
        MolImportUtil.setLigandOrders(r1, new MolAtom[] {o, r5});
        MolImportUtil.setLigandOrders(r5, new MolAtom[] {r1, c});
        // The member carbon holds attachment *2 and the sulfur holds *1, through bonds 0-2 and
        // 1-3.
        Molecule member = mol("C S *2 *1", 0, 1, 1, 0, 2, 1, 1, 3, 1);
        MolAtom mc = member.getAtom(0), ms = member.getAtom(1);
        ExpansionUtil.insertRgroupMember(m, r1, member, false);
        // R1 lists O first, so O takes attachment 1 (the S) and keeps its double bond as 1-4:2.
        // R5, listed second, takes attachment 2 (the member C) as 0-3:1. R1 is removed, so the
        // first C shifts to index 2.
        assertEquals("R5.O.C.C.S|0-2:1,0-3:1,1-4:2,3-4:1", sig(m));
        // R5's ligand order now has the member carbon in R1's place, ahead of its own carbon.
        assertArrayEquals(new MolAtom[] {mc, c}, MolImportUtil.getLigandsInOrder(r5));
        assertSame(o, ms.getLigand(1));
        // Inserted atoms must not be selected.
        assertFalse(SelectionUtil.isSelected(mc));
    }

    @Test
    void flippedUnitsAlternate() {
        // The chain is C-C-N=O, and the flipped unit covers the C-N pair at atoms 1 and 2,
        // expanded to three copies.
        Molecule m = mol("C C N O", 0, 1, 1, 1, 2, 1, 2, 3, 2);
        RepeatingUnitSgroup unit = group(m, new RepeatingUnitSgroup(m), 1, 2);
        unit.setFlipped(true);
        ExpansionUtil.insertRepeatingPart(m, unit, 3);
        // C-(C-N)-(N-C)-(C-N)=O: tail to tail, head to head, then the tail bond
        assertEquals("C.C.N.O.C.N.C.N|0-1:1,1-2:1,2-5:2,3-7:2,4-5:1,4-6:2,6-7:1", sig(m));
        // The repeating-unit S-group is removed once its copies are written out.
        assertEquals(0, m.getSgroupCount());
    }

    @Test
    void fixRgroupDefsDropsEmptyAndUnusedGroups() {
        // R1 has a C member and an empty member. R2 holds R3 but is never used from the root.
        RgMolecule rg = rg(mol("C R1", 0, 1, 1), 1, mol("C"), 1, new Molecule(),
                2, mol("C R3", 0, 1, 1), 3, mol("N"));
        assertSame(rg, ExpansionUtil.fixRgroupDefs(rg));
        assertEquals(1, rg.getRgroupCount());
        // Only R1 remains, with its single non-empty member. R2 and R3, reached only through R2,
        // are removed.
        assertEquals(1, rg.getRgroupMemberCount(0));
    }
}
