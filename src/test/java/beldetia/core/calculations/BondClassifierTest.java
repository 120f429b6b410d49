/*
 * Checks ring classification on a closed carbon chain carrying one extra bonded carbon: only the
 * chain atoms should count as ring atoms.
 */
package beldetia.core.calculations;

import static org.junit.jupiter.api.Assertions.assertEquals;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Mols;

import org.junit.jupiter.api.Test;

class BondClassifierTest {

    @Test
    void ringAtoms() {
        Molecule toluene = new Molecule();
        MolAtom[] ring = Mols.chain(toluene, 4, true, Mols.C6);
        Mols.bond(toluene, ring[0], Mols.chain(toluene, 1, false, 6)[0], 1);
        BondClassifier bc = new BondClassifier();
        bc.classify(toluene);
        // Indexes 0 to 5 are expected inside the ring and index 6, the carbon bonded to ring[0],
        // outside it.
        for (int i = 0; i < 7; i++) {
            assertEquals(i < 6, bc.isRingAtom(i));
        }
    }
}
