/*
 * Runs Substructure3DSearch on small acid, ethanol and two-carbon molecules to check plain
 * matching, the frozen-pair array and a query bond that accepts single or double bonds.
 */
package beldetia.marvin.modelling.struc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Mols;

import org.junit.jupiter.api.Test;

class Substructure3DSearchTest {

    /** C-C(=O)-O, or O=C(O)C when reversed, so that atom orders differ. */
    private static Molecule acid(boolean reversed) {
        Molecule m = new Molecule();
        // In both orders a[1] is the middle carbon, which gets a second oxygen through a double
        // bond.
        MolAtom[] a = Mols.chain(m, 1, false, reversed ? new int[] {8, 6, 6} : new int[] {6, 6, 8});
        Mols.bond(m, a[1], Mols.chain(m, 1, false, 8)[0], 2);
        return m;
    }

    /**
     * frozen holds one target atom index per query atom, with -1 leaving that atom free.
     */
    private static boolean found(Molecule query, Molecule target, int... frozen) {
        Substructure3DSearch search = new Substructure3DSearch();
        search.setMolecules(query, target);
        search.setFrozenMatch(frozen);
        return search.findFirst();
    }

    @Test
    void acidGroup() {
        Molecule ethanol = new Molecule();
        Mols.chain(ethanol, 1, false, 6, 6, 8);
        // Ethanol has no double-bonded oxygen, so the acid query cannot match it.
        assertTrue(found(acid(false), acid(true), -1, -1, -1, -1));
        assertFalse(found(acid(false), ethanol, -1, -1, -1, -1));
    }

    @Test
    void frozenPair() {
        // Query atom 0 is the methyl carbon; in the reversed target that is atom 2, while atom 1
        // is the carboxyl carbon, so only the first pin can succeed.
        assertTrue(found(acid(false), acid(true), 2, -1, -1, -1));
        assertFalse(found(acid(false), acid(true), 1, -1, -1, -1));
    }

    @Test
    void singleOrDoubleQueryBond() {
        Molecule query = new Molecule();
        // Bond type 5 in the query accepts targets with single or double bonds.
        Mols.chain(query, 5, false, 6, 6);
        for (int type = 1; type <= 3; type++) {
            Molecule target = new Molecule();
            Mols.chain(target, type, false, 6, 6);
            // Targets with bond types 1 and 2 match, and the triple bond of type 3 does not.
            assertEquals(type != 3, found(query, target, -1, -1));
        }
    }
}
