package beldetia.enumeration;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Arrays;

/**
 By calling hasMoreElements and nextElement we get a new Molecule with the
 atom-list replaced by an atom with the list's first member. (If this function is
 used again, than the second element of the list is given etc.) If a molecule
 does not contain an atom-list, than hasMoreElements always returns false.
 */
public class AtomListEnumerator extends MolEnumerator {
    private Molecule mol = null;
    private int listNode = -1;
    private int listIndex = -1;
    private int[] listAtnos = null;


    /**
     Finds the first selected atom-list atom in the given Molecule.
     @return its index, or -1 if there is none
     **/
    private static int findAtomListNode( Molecule molP ) {
        int count = molP.getAtomCount();
        for ( int i = 0; i < count; i++ ) {
            MolAtom ma = molP.getAtom( i );
            if ( SelectionUtil.isSelected( ma ) ) {
                // 128: atom list
                if ( ma.getAtno() == 128 ) {
                    return i;
                }
            }
        }
        return -1;
    }


    public AtomListEnumerator() {}

    public AtomListEnumerator( Molecule molP ) {
        setMol( molP );
    }


    public void setMol( Molecule molP ) {
        mol = molP;
        init();
    }

    
    /**
     * The clone shares the same molecule and arrays, including the list and weights, with the
     * original.
     */
    public Object clone() {
        AtomListEnumerator ale = ( AtomListEnumerator )super.clone();
        ale.mol = mol;
        ale.listNode = listNode;
        ale.listIndex = listIndex;
        ale.listAtnos = listAtnos;
        ale.randomPossibilities = randomPossibilities;
        return ale;
    }


    private void init() {
        listNode = AtomListEnumerator.findAtomListNode( mol );
        if ( listNode != -1 ) {
            listAtnos = mol.getAtom( listNode ).getList();
            listIndex = 0;

            // Every list member gets the same weight 1.0 for random picks.
            randomPossibilities = new double[ getBranchCount() ];
            Arrays.fill( randomPossibilities, 1.0 );

        } else {
            listAtnos = null;
            listIndex = -1;

            randomPossibilities = null;
            
        }
    }


    protected boolean hasMoreElements0() {
        boolean retVal = listNode != -1 && listIndex < listAtnos.length;
        // In random mode generation stops once numOfEnums outputs exist, whatever listIndex is.
        if ( random && numOfEnums - numOfGeneratedEnumerates <= 0 ) {
            retVal = false;
        }
        return retVal;
    }


    protected Molecule nextElement0() {
        assert random == random;
        if ( hasMoreElements0() ) {
            return generateOutMol( random );
        }
        return null;
    }


    protected int getBranchIndex() {
        return listIndex;
    }


    protected int getBranchCount() {
        return listAtnos.length;
    }


    protected int getRandomBranchIndex() {
        return randomGenerator.generate( randomPossibilities );
    }


    protected int incrementAndGetBranchIndex() {
        return ++listIndex;
    }


    private Molecule generateOutMol( boolean random ) {
        Molecule outmol = ExpansionUtil.cloneMolecule( mol );

        int select;
        if ( random ) {
            if ( numOfEnumsFromBranch == null ) {
                initNumOfEnumsFromBranch();
            }
            select = getIndexOfBranchToEnumerateFrom();
        } else {
            // Only sequential mode moves listIndex forward, and random picks leave it unchanged.
            select = listIndex++;
        }

        MolAtom atom = outmol.getAtom( listNode );
        // The list is cleared before the element number is set, so the output atom is no longer a
        // list.
        atom.setList( null );
        atom.setAtno( listAtnos[ select ] );

        if ( getEnumCodeNeeded() ) {
            // EnumIndex must hold an Integer. For example, EnumIndex 2 and the first member give
            // "A3:1".
            String enumCode = "A" + ( ( ( Integer )
                    mol.getAtom( listNode ).getProperty( "EnumIndex" ) ).intValue() + 1 ) + ":" + ( select + 1 );
            addMarkushCodeToMolecule( outmol, enumCode );
        }

        return outmol;
    }

}
