/*
 * Checks that ShortestPath returns atom indices along the shortest path and an empty Optional
 * between unconnected atoms.
 */
package beldetia.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import beldetia.struc.Molecule;
import beldetia.struc.Mols;

import org.junit.jupiter.api.Test;

class ShortestPathTest {

    @Test
    void pathsWithinAndBetweenPieces() {
        Molecule mol = new Molecule();
        Mols.chain(mol, 1, true, Mols.C6);
        // Atom 6 is added with no bond to the ring.
        Mols.chain(mol, 1, false, 6);
        ShortestPath sp = new ShortestPath(mol);
        // Going back through the ring-closing bond 5-0 takes two bonds instead of four forward.
        assertArrayEquals(new int[] {0, 5, 4}, sp.getPath(0, 4).get());
        assertFalse(sp.getPath(0, 6).isPresent());
    }
}
