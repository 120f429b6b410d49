package beldetia.enumeration;

import beldetia.struc.Molecule;

import java.math.BigInteger;

/**
 * Counts the structures that the Markush features of a molecule give.
 */
class ExpansionCounter {

    void setEnumerateHomology(boolean enumerate) {
        throw new UnsupportedOperationException("issue 4: enumeration");
    }

    void setMolecule(Molecule mol) {
        throw new UnsupportedOperationException("issue 4: enumeration");
    }

    BigInteger countRepUnitChildrenExpansionsLarge(int sgroupIndex) throws ExpansionException {
        throw new UnsupportedOperationException("issue 4: enumeration");
    }

    BigInteger[] countExpansionsInRgroupMemberNodesLarge(int atomIndex) throws ExpansionException {
        throw new UnsupportedOperationException("issue 4: enumeration");
    }
}
