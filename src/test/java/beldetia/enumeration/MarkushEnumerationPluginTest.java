/*
 * Runs each enumeration feature and option through MarkushEnumerationPlugin via the shared
 * enumerate and sigs helpers. Features covered are R-groups, atom and bond lists, position
 * variation, repeating units and their mix. Options covered are random mode, codes, coloring,
 * selection, filtering and homology. Most tests compare the exact ordered list of output
 * signatures, so they also pin the order in which the plugin yields structures.
 */
package beldetia.enumeration;

import static beldetia.enumeration.Mols.*;
import static org.junit.jupiter.api.Assertions.*;

import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

/**
 * Each enumerator and option through the driver.
 */
class MarkushEnumerationPluginTest {

    /**
     * Leaves every plugin option at its default.
     */
    private static final Consumer<MarkushEnumerationPlugin> NONE = p -> { };

    /**
     * A C-R1 root with three one-atom members, used by both the exhaustive and the random tests.
     */
    private static RgMolecule chlorineCarbonOxygen() {
        return rg(mol("C R1", 0, 1, 1), 1, mol("Cl"), 1, mol("C"), 1, mol("O"));
    }

    @Test
    void rgroupsWithNestedMember() throws Exception {
        assertEquals(List.of("C.Cl|0-1:1", "C.C|0-1:1", "C.O|0-1:1"), sigs(chlorineCarbonOxygen(), NONE));
        // The O member attaches through *1 on O and holds R2, whose F and Br members are expanded
        // within the O branch.
        RgMolecule nested = rg(mol("C R1", 0, 1, 1), 1, mol("Cl"), 1, mol("O R2 *1", 0, 1, 1, 0, 2, 1),
                2, mol("F"), 2, mol("Br"));
        assertEquals(List.of("C.Cl|0-1:1", "C.O.F|0-1:1,1-2:1", "C.O.Br|0-1:1,1-2:1"), sigs(nested, NONE));
    }

    @Test
    void atomList() throws Exception {
        // An atom list gives one structure per element, in list order.
        assertEquals(List.of("C.N|0-1:1", "C.O|0-1:1", "C.S|0-1:1"), sigs(mol("C N,O,S", 0, 1, 1), NONE));
    }

    @Test
    void bondList() throws Exception {
        // Bond type 5 yields a single-bonded and then a double-bonded structure.
        assertEquals(List.of("C.C|0-1:1", "C.C|0-1:2"), sigs(mol("C C", 0, 1, 5), NONE));
    }

    @Test
    void positionVariation() throws Exception {
        // Carbons 0 to 3 form a ring, and X at index 4 carries Cl at 5. The multicenter group
        // spans atoms 0, 1 and 2.
        Molecule m = mol("C C C C X Cl", 0, 1, 1, 1, 2, 1, 2, 3, 1, 3, 0, 1, 4, 5, 1);
        group(m, new MulticenterSgroup(m), 0, 1, 2).setCenter(m.getAtom(4));
        // Cl ends up bonded to atom 0, then 1, then 2, and X is dropped, so each output has five
        // atoms.
        assertEquals(List.of("C.C.C.C.Cl|0-1:1,0-3:1,0-4:1,1-2:1,2-3:1", "C.C.C.C.Cl|0-1:1,0-3:1,1-2:1,1-4:1,2-3:1",
                "C.C.C.C.Cl|0-1:1,0-3:1,1-2:1,2-3:1,2-4:1"), sigs(m, NONE));
    }

    /**
     * A C-C-O chain whose middle carbon is the repeating unit, repeated within the given subscript
     * range.
     */
    private static Molecule chain(String subscript) {
        Molecule m = mol("C C O", 0, 1, 1, 1, 2, 1);
        group(m, new RepeatingUnitSgroup(m), 1).setSubscript(subscript);
        return m;
    }

    @Test
    void repeatingUnit() throws Exception {
        // Subscript 1-3 gives one, two and three copies of the carbon.
        assertEquals(List.of("C.C.O|0-1:1,1-2:1", "C.C.O.C|0-1:1,1-3:1,2-3:1",
                "C.C.O.C.C|0-1:1,1-3:1,2-4:1,3-4:1"), sigs(chain("1-3"), NONE));
        // A range starting at 0 includes the structure with no copy, where C bonds straight to O.
        assertEquals(List.of("C.O|0-1:1", "C.C.O|0-1:1,1-2:1"), sigs(chain("0-1"), NONE));
        // An open subscript n is not expanded: one structure comes out and keeps its S-group.
        List<Molecule> polymer = enumerate(chain("n"), NONE);
        assertEquals(1, polymer.size());
        assertEquals(1, polymer.get(0).getSgroupCount());

        // a clone keeps its own repetitions when the original goes on
        RepeatingUnitEnumerator original = new RepeatingUnitEnumerator(chain("1-3"));
        // The clone must keep its own position, so it still yields all three structures after the
        // original has advanced.
        MolEnumerator copy = (MolEnumerator) original.clone();
        original.nextElement();
        int n = 0;
        while (copy.nextElement() != null) {
            n++;
        }
        assertEquals(3, n);
    }

    private static RgMolecule combined() {
        // Pairs an atom list with an R1 of two members, for testing the enumeration codes.
        return rg(mol("N,O,S C R1", 0, 1, 1, 1, 2, 1), 1, mol("Cl"), 1, mol("Br"));
    }

    private static RgMolecule rgroupInUnit(String subscript) {
        // N-C-R1-O with a repeating unit over C and R1. The members are S bearing both
        // attachments, and P-P with one attachment on each P.
        Molecule root = mol("N C R1 O", 0, 1, 1, 1, 2, 1, 2, 3, 1);
        group(root, new RepeatingUnitSgroup(root), 1, 2).setSubscript(subscript);
        return rg(root, 1, mol("S *1 *2", 0, 1, 1, 0, 2, 1), 1, mol("P P *1 *2", 0, 1, 1, 0, 2, 1, 1, 3, 1));
    }

    @Test
    void rgroupsInsideRepeatingUnitExpandPerCopy() throws Exception {
        // With one or two copies, each copy's R1 is chosen on its own: 2 results for one copy plus
        // 2 * 2 for two copies, 6 in all.
        assertEquals(List.of("N.C.O.S", "N.C.O.P.P", "N.C.O.C.S.S", "N.C.O.C.S.P.P", "N.C.O.C.P.P.S",
                "N.C.O.C.P.P.P.P"), atoms(sigs(rgroupInUnit("1-2"), NONE)));
        // A zero-copy range also yields N.O, with the whole unit removed.
        assertEquals(List.of("N.O", "N.C.O.S", "N.C.O.P.P"), atoms(sigs(rgroupInUnit("0-1"), NONE)));
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard error is captured to check that random enumeration of R-groups inside a unit
        // prints nothing. The finally block restores the stream even if an assertion fails.
        System.setErr(new PrintStream(printed));
        try {
            assertEquals(4, enumerate(rgroupInUnit("1-2"), p -> {
                p.setRandom(true);
                p.setNumOfEnums(4);
            }).size());
        } finally {
            System.setErr(err);
        }
        assertEquals("", printed.toString());
    }

    private static List<String> atoms(List<String> sigs) {
        // Keeps only the atom part of each signature, before the bar.
        return sigs.stream().map(s -> s.substring(0, s.indexOf('|'))).toList();
    }

    @Test
    void randomPicksAmongExhaustive() throws Exception {
        List<String> all = sigs(chlorineCarbonOxygen(), NONE);
        List<String> random = sigs(chlorineCarbonOxygen(), p -> {
            p.setRandom(true);
            p.setNumOfEnums(5);
        });
        assertEquals(5, random.size());
        // Random mode may repeat structures, but each must be one of the exhaustive results.
        assertTrue(all.containsAll(random));
    }

    @Test
    void enumerationCodes() throws Exception {
        List<String> codes = enumerate(combined(), p -> p.setEnumCodeNeeded(true)).stream()
                .map(m -> (String) m.getPropertyObject("MARKUSH_CODE")).toList();
        // The R1 part changes slowest. For each R1 member, the A1 index runs through the three
        // list elements.
        assertEquals(List.of("R1(3):4.A1:1", "R1(3):4.A1:2", "R1(3):4.A1:3",
                "R1(3):5.A1:1", "R1(3):5.A1:2", "R1(3):5.A1:3"), codes);
    }

    @Test
    void rgroupColoring() throws Exception {
        RgMolecule m = rg(mol("C R1", 0, 1, 1), 1, mol("C O", 0, 1, 1));
        // The root R atom carries set sequence 2, and coloring mode 1 passes it on to the atoms
        // put in its place.
        m.getRoot().getAtom(1).setSetSeq(2);
        Molecule out = enumerate(m, p -> p.setColoring(1)).get(0);
        assertEquals(2, out.getAtom(1).getSetSeq());
        assertEquals(2, out.getAtom(2).getSetSeq());
        // The root carbon was not colored and stays at 0.
        assertEquals(0, out.getAtom(0).getSetSeq());
    }

    @Test
    void unselectedFeaturesStay() throws Exception {
        // Atoms 0, 2 and 3 are selected. The unselected list atom stays as L, and only the bond
        // list between selected atoms 2 and 3 is expanded.
        Molecule m = mol("C N,O,S C C", 0, 1, 1, 2, 3, 5);
        SelectionUtil.select(m, new int[] {0, 2, 3});
        assertEquals(List.of("C.L.C.C|0-1:1,2-3:1", "C.L.C.C|0-1:1,2-3:2"), sigs(m, NONE));
    }

    @Test
    void filterKeepsMatches() throws Exception {
        // The filter keeps only the structure matching C-O, out of the three list choices.
        assertEquals(List.of("C.O|0-1:1"), sigs(mol("C N,O,S", 0, 1, 1), p -> p.setFilter(mol("C O", 0, 1, 1))));
    }

    @Test
    void randomModeCountsRejectedStructures() {
        Consumer<MarkushEnumerationPlugin> random = p -> {
            p.setRandom(true);
            p.setNumOfEnums(3);
        };
        // Random mode with a filter must end even when every draw is rejected. No match gives zero
        // structures; a filter that always matches gives all three.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            assertEquals(0, enumerate(mol("C O", 0, 1, 1), random.andThen(p -> p.setFilter(mol("N")))).size());
            assertEquals(3, enumerate(mol("C O", 0, 1, 1), random.andThen(p -> p.setFilter(mol("O")))).size());
        });
    }

    @Test
    void homologyGroupsAreEnumerated() throws Exception {
        Molecule m = mol("C C", 0, 1, 1);
        m.getAtom(1).setAtno(136);
        m.getAtom(1).setAliasstr("Alkyl");
        List<String> alkyls = sigs(m, p -> p.setEnumerateHomology(true));
        // Homology enumeration of Alkyl gives 8 distinct structures, each a chain of carbons only.
        assertEquals(8, new HashSet<String>(alkyls).size());
        assertTrue(alkyls.stream().allMatch(s -> s.matches("C(\\.C)+\\|.*")), alkyls.toString());
    }

    @Test
    void runWithoutMolecule() {
        // Running before a molecule is set must throw PluginException.
        assertThrows(PluginException.class, () -> new MarkushEnumerationPlugin().run());
    }
}
