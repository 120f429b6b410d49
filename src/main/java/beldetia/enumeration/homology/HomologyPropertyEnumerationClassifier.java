package beldetia.enumeration.homology;

import beldetia.common.util.IntVector;
import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Arrays;

/**
 * This class incapsulates a molecule and a homology ring classifier in the
 * context of enumeration
 *
 */
class HomologyPropertyEnumerationClassifier implements HomologyPropertyRingClassifier, HomologyPropertyStructureClassifier {
    /**
     * Homology ring classifier object
     */
    HomologyRingClassifier hrc = null;

    /**
     * The template molecule
     */
    Molecule mol = null;

    private int[] atNoV;

    private int[] attachAtomIndexes;

    private int[][] hgMappableNeighbours;

    private int[] isotopeV;

    private int[] matchableAtoms;

    private int[] atomNumV;

    private int[] bondNumV;

    /**
     * Constructor for HomologyPropertyEnumerationClassifier
     *
     * @param molecule
     * @param classifyRings
     */
    public HomologyPropertyEnumerationClassifier(Molecule molecule, boolean classifyRings) {
        mol = molecule;
        // hrc is kept only if it finds at least one ring. With no rings every ring getter returns
        // false or 0, and the structure getters fall back to whole-molecule answers.
        if (classifyRings) {
            hrc = new HomologyRingClassifier(molecule);
            int[][] rings = hrc.getRings();
            if (rings == null || rings.length == 0) {
                hrc = null;
            }
        }
    }

    /**
     * @return true if the ring is fused
     * @param ringIndex
     * @see HomologyPropertyRingClassifier#getFused(int)
     */
    public boolean getFused(int ringIndex) {
        if (hrc != null) {
            return hrc.getFused(ringIndex);
        } else {
            return false;
        }
    }

    /**
     * @return the number of atoms in the ring
     * @param ringIndex
     * @see HomologyPropertyRingClassifier#getNumberOfRingAtoms(int)
     */
    public int getNumberOfRingAtoms(int ringIndex) {
        if (hrc != null) {
            return hrc.getNumberOfRingAtoms(ringIndex);
        } else {
            return 0;
        }
    }

    /**
     * @return the number of ring in the ring
     * @param ringIndex
     * @see HomologyPropertyRingClassifier#getNumberOfRings(int)
     */
    public int getNumberOfRings(int ringIndex) {
        if (hrc != null) {
            return hrc.getNumberOfRings(ringIndex);
        } else {
            return 0;
        }
    }

    /**
     * @see HomologyPropertyRingClassifier#getSaturated(int)
     * @param ringIndex
     * @return true if the ring is saturated
     */
    public boolean getSaturated(int ringIndex) {
        if (hrc != null) {
            return hrc.getSaturated(ringIndex);
        } else {
            return false;
        }
    }

    /**
     * @see HomologyPropertyRingClassifier#getUnsaturated(int)
     * @param ringIndex
     * @return true if the ring is unsaturated
     */
    public boolean getUnsaturated(int ringIndex) {
        if (hrc != null) {
            return hrc.getUnsaturated(ringIndex);
        } else {
            return false;
        }
    }

    /**
     * @return the atomic number of atom belonging to atomIndex
     * @param atomIndex
     * @see HomologyPropertyStructureClassifier#getAtNoOfAtom(int)
     */
    public int getAtNoOfAtom(int atomIndex) {
        // Cache slots are indexed by atom index and sized from the graph union's atom count, so
        // atomIndex must lie in that range or the access throws.
        if (atNoV == null) {
            atNoV = new int[mol.getGraphUnion().getAtomCount()];
        }
        // 0 marks an unread slot, so an atom whose atomic number is 0 is read again on every call.
        if (atNoV[atomIndex] == 0) {
            atNoV[atomIndex] = mol.getAtom(atomIndex).getAtno();
        }
        return atNoV[atomIndex];
    }

    /**
     * @see HomologyPropertyStructureClassifier#getAttachAtoms(int)
     * @param strIndex
     * @return the array of atoms containing attachment point(s).
     */
    public int[] getAttachAtoms(int strIndex) {
        // Built once and returned for every strIndex; the argument is not used here.
        if (attachAtomIndexes == null) {
            MolAtom[] attachAtoms = MolImportUtil.getAtomsWithAttachments(mol);
            attachAtomIndexes = new int[attachAtoms.length];
            for (int i = 0; i < attachAtoms.length; i++) {
                attachAtomIndexes[i] = mol.indexOf(attachAtoms[i]);
            }
        }
        return attachAtomIndexes;
    }

    /**
     * @see HomologyPropertyStructureClassifier#getHgMappableNeighbours(int)
     * @param atomIndex
     * @return array atom index for atoms bonded to atomIndex that can be the
     *         target of hydrogen mapping
     */
    public int[] getHgMappableNeighbours(int atomIndex) {
        if (hgMappableNeighbours == null) {
            hgMappableNeighbours = new int[mol.getGraphUnion().getAtomCount()][];
        }
        // A computed empty array is still non-null, so atoms without mappable neighbours are not
        // recomputed.
        if (hgMappableNeighbours[atomIndex] == null) {
            MolAtom[] neighs = mol.getAtom(atomIndex).getLigands();
            IntVector mappableNeighs = new IntVector();
            for (MolAtom neigh : neighs) {
                // Ligands with atomic number 138 are left out of the mappable set.
                if (neigh.getAtno() != 138) {
                    mappableNeighs.add(mol.indexOf(neigh));
                }
            }
            hgMappableNeighbours[atomIndex] = mappableNeighs.toArray();
        }
        return hgMappableNeighbours[atomIndex];
    }

    /**
     * @see HomologyPropertyStructureClassifier#getIsotopeOfAtom(int)
     * @param atomIndex
     * @return the mass number of the atom belonging to atomIndex
     */
    public int getIsotopeOfAtom(int atomIndex) {
        if (isotopeV == null) {
            isotopeV = new int[mol.getGraphUnion().getAtomCount()];
            // -1 marks an unread slot, so a stored mass number of 0 counts as already read.
            Arrays.fill(isotopeV, -1);
        }
        if (isotopeV[atomIndex] == -1) {
            isotopeV[atomIndex] = mol.getAtom(atomIndex).getMassno();
        }
        return isotopeV[atomIndex];
    }

    /**
     * @see HomologyPropertyStructureClassifier#getMatchableAtoms(int)
     * @param strInd
     * @return the array of atoms that can be matched with those of structures.
     */
    public int[] getMatchableAtoms(int strInd) {
        // With rings, matchable atoms depend on strInd. Without rings, the same array is returned
        // for every strInd.
        if (hrc != null) {
            return hrc.getMatchableAtoms(strInd);
        }
        // returns an array from 0 to mol.getGraphUnion().getAtomCount()
        if (matchableAtoms == null) {
            // For example, 4 atoms give {0, 1, 2, 3}.
            matchableAtoms = new int[mol.getGraphUnion().getAtomCount()];
            for (int i = 0; i < matchableAtoms.length; i++) {
                matchableAtoms[i] = i;
            }
        }
        return matchableAtoms;
    }

    /**
     * @see HomologyPropertyStructureClassifier#getNeighbours(int)
     * @param atomIndex
     * @return the atom indeces of getHgMappableNeighbours
     */
    public int[] getNeighbours(int atomIndex) {
        return getHgMappableNeighbours(atomIndex);
    }

    /**
     * @see HomologyPropertyStructureClassifier#getQuantityOfAtomType(int,
     *      int)
     * @param strInd
     * @param atomType
     * @return the number of ring atoms in HomologyMatcher Ring object with atom
     *         number atomType
     */
    public int getQuantityOfAtomType(int strInd, int atomType) {
        // Without rings, strInd is ignored and the count covers every atom in the molecule, not
        // only ring atoms.
        if (hrc != null) {
            return hrc.getQuantityOfAtomType(strInd, atomType);
        }
        if (atomNumV == null) {
            // 139 slots let atomic numbers 0 to 138 index directly. A larger atomic number, or an
            // atomType outside 0 to 138, throws.
            atomNumV = new int[139];
            for (MolAtom atom : mol.getAtomArray()) {
                atomNumV[atom.getAtno()]++;
            }
        }
        return atomNumV[atomType];
    }

    /**
     * @see HomologyPropertyStructureClassifier#getQuantityOfBonds(int, int)
     * @param strIndex
     * @param bondType
     * @return the number of bonds of the given type
     */
    public int getQuantityOfBonds(int strIndex, int bondType) {
        if (bondNumV == null) {
            // Only bond types 0 to 9 are counted; higher types are skipped. A bondType of 10 or
            // more throws on the lookup below.
            bondNumV = new int[10];
            for (MolBond bond : mol.getBondArray()) {
                int btype = bond.getType();
                if (btype < 10) {
                    bondNumV[btype]++;
                }
            }
        }
        // The aromatic share is recomputed on each call and added to the cached plain count. It is
        // not stored in bondNumV.
        return bondNumV[bondType] + HomologyConversionUtil.getAdditionalBondsFromAromatic(strIndex, bondType, this);
    }
}
