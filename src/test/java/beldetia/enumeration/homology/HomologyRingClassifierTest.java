/*
 * Checks ring properties of a Cyclyl pseudo-atom against the ring classifier built for a molecule:
 * naphthalene for ring type and a six-membered single-bonded ring for saturation.
 */
package beldetia.enumeration.homology;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Mols;

import org.junit.jupiter.api.Test;

class HomologyRingClassifierTest {

    @Test
    void ringProperties() {
        // Mols.naphthalene builds two six-membered rings with aromatic bonds that share two atoms,
        // so FU matches and MON does not.
        HomologyPropertyEnumerationClassifier naph =
                new HomologyPropertyEnumerationClassifier(Mols.naphthalene(new Molecule()), true);
        assertTrue(ringPropOK("RINGTYPE", "FU", naph));
        assertFalse(ringPropOK("RINGTYPE", "MON", naph));

        // Closing the chain makes a six-carbon ring of single bonds, so it reads as saturated.
        Molecule hexane = new Molecule();
        Mols.chain(hexane, 1, true, Mols.C6);
        HomologyPropertyEnumerationClassifier cyclo = new HomologyPropertyEnumerationClassifier(hexane, true);
        assertTrue(ringPropOK("SATURATION", "SAT", cyclo));
        assertFalse(ringPropOK("SATURATION", "UNS", cyclo));
    }

    /**
     * Builds a one-property Cyclyl atom of number 136 and checks it at atom index 0 of the
     * classifier's molecule.
     */
    private static boolean ringPropOK(String key, String value, HomologyPropertyRingClassifier classifier) {
        MolAtom hg = new MolAtom(136);
        hg.setAliasstr("Cyclyl");
        hg.putProperty(key, value);
        return HomologyPropertyChecker.isRingPropOK(new HomologyProperties(hg), classifier, 0);
    }
}
