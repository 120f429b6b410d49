/*
 * Enumerates the bond types allowed for one bond-list bond. init picks the first bond whose atoms
 * are both selected and which ExpansionUtil reports as a bond list, then reads its candidate types
 * from BOND_TYPES using the bond's current type. Each nextElement0 call clones the molecule and
 * gives that bond one candidate type. The type is either the next one in order or, in random mode,
 * a branch chosen through MolEnumerator's per-branch counts. typeIndex and the candidate count are
 * exposed to MolEnumerator through the branch methods.
 */
package beldetia.enumeration;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Arrays;

/**
 By calling hasMoreElements and nextElement we get a new Molecule with the
 bond-list replaced by a bond of the list's first bond type. (If this function is
 used again, than the second type is given etc.) If a molecule
 does not contain a bond-list, than hasMoreElements always returns false.
 */
public class BondListEnumerator extends MolEnumerator {
    /**
     * Indexed by a bond's type code; each row lists the concrete types that bond is given in turn.
     */
    final static int[][] BOND_TYPES = ExpansionUtil.BOND_TYPES;

    Molecule mol = null;
    int listBond = -1;
    int typeIndex = -1;
    int[] bondTypes = null;


    /**
     Finds the first bond-list bond with both atoms selected in the given Molecule.
     @return its index, or -1 if there is none
     **/
    int findBondList( Molecule molP ) {
        int count = molP.getBondCount();
        for ( int i = 0; i < count; i++ ) {
            MolBond mb = molP.getBond( i );
            if ( SelectionUtil.isSelected(mb.getAtom1()) &&
                    SelectionUtil.isSelected(mb.getAtom2()) &&
                    ExpansionUtil.isBondList( mb ) ) {
                return i;
            }
        }
        return -1;
    }


    public BondListEnumerator() {}

    public BondListEnumerator( Molecule molP ) {
        setMol( molP );
    }


    public void setMol( Molecule molP ) {
        mol = molP;
        init();
    }

    
    public Object clone() {
        BondListEnumerator ble = ( BondListEnumerator )super.clone();
        ble.mol = mol;
        ble.listBond = listBond;
        ble.typeIndex = typeIndex;
        ble.bondTypes = bondTypes;
        // The clone shares the mol, bondTypes and randomPossibilities references with the original
        // instead of copying them.
        ble.randomPossibilities = randomPossibilities;
        return ble;
    }



    void init() {
        listBond = findBondList( mol );
        if ( listBond != -1 ) {
            bondTypes = getBondTypes( mol.getBond( listBond ) );
            typeIndex = 0;

            // Equal weights of 1.0 give every candidate type the same weight in random mode.
            randomPossibilities = new double[ getBranchCount() ];
            Arrays.fill( randomPossibilities, 1.0 );

        } else {
            // With no bond list, bondTypes stays null, so getBranchCount must not be called;
            // hasMoreElements0 tests listBond first.
            bondTypes = null;
            typeIndex = -1;

            randomPossibilities = null;
            
        }
    }


    protected int getBranchIndex() {
        return typeIndex;
    }


    protected int getBranchCount() {
        return bondTypes.length;
    }


    protected int getRandomBranchIndex() {
        return randomGenerator.generate( randomPossibilities );
    }


    protected int incrementAndGetBranchIndex() {
        return ++typeIndex;
    }


    protected boolean hasMoreElements0() {
        boolean retVal = listBond != -1 && typeIndex < bondTypes.length;
        // In random mode, enumeration also stops once numOfGeneratedEnumerates reaches numOfEnums.
        if ( random && numOfEnums - numOfGeneratedEnumerates <= 0 ) {
            retVal = false;
        }
        return retVal;
    }


    protected Molecule nextElement0() {
        if ( hasMoreElements0() ) {
            return generateOutMol( random );
        }
        return null;
    }



    Molecule generateOutMol( boolean random ) {
        Molecule outmol = ExpansionUtil.cloneMolecule( mol );

        int select;
        if ( random ) {
            if ( numOfEnumsFromBranch == null ) {
                initNumOfEnumsFromBranch();
            }
            select = getIndexOfBranchToEnumerateFrom();
        } else {
            // Sequential mode uses typeIndex and then advances it, so three candidate types give
            // selections 0, 1 and 2, after which hasMoreElements0 turns false.
            select = typeIndex++;
        }

        // Only the clone changes, and mol keeps its bond list for later calls.
        outmol.getBond( listBond ).setType( bondTypes[ select ] );

        if ( getEnumCodeNeeded() ) {
            MolBond b = mol.getBond( listBond );
            // The code is B, the two atoms' EnumIndex values plus one joined by a hyphen, then a
            // colon and the one-based selection; EnumIndex values 0 and 4 with the second type
            // give B1-5:2.
            String enumCode = "B" + ( ( ( Integer )
                    b.getAtom1().getProperty( "EnumIndex" ) ).intValue() + 1 ) + "-" +
                    ( ( ( Integer ) b.getAtom2().getProperty( "EnumIndex" ) ).intValue() + 1 ) + ":" + ( select + 1 );
            addMarkushCodeToMolecule( outmol, enumCode );
        }

        return outmol;
    }

    
    int[] getBondTypes( MolBond bond ) {
        return BOND_TYPES[bond.getType()];
    }


}
