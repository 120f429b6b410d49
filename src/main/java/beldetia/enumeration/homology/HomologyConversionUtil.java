package beldetia.enumeration.homology;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.core.calculations.BondClassifier;
import beldetia.enumeration.ExpansionUtil;
import beldetia.enumeration.SelectionUtil;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.marvin.modelling.struc.Substructure3DSearch;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.util.ConfigUtils;
import beldetia.util.DotfileUtil;
import beldetia.util.RgMoleculeBondClassifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class that is able to handle homologies in Markush structures. Each atom
 * with homology alias is replaced with an R-atom, and the definitions are stored
 * in the corresponding RgroupMember. A map is calculated as well
 * which connects the atoms of the new Markush structures to the old one.
 */
public class HomologyConversionUtil {

    private RgMolecule convMol = null;
    private int indexOfAtomToProcess;
    private int origAtomCount = 0;
    private int origRgCount = 0;
    private boolean converted = false;
    private int[] oldIndices = null;
    /**
     * Temporary alias put on the matched atoms during the context search.
     */
    private final String toSearchAlias = "protectingDefinitionSearch";
    
    // used for enumerating all homologies
    private boolean enumerateAll = false;
    private boolean queryMode = false;
    private HashMap<String, Integer> hgRgIdMap = null;
    private int rgIDforHG = -1;
    private HashMap<String, ArrayList<Molecule>> hgDefMap = null;
    private ArrayList<MolAtom> atomsToRemove = null;
    private int maxRgID = -1;
    private String postfixForNotHandled = "_notHandled";
    
    private RgMoleculeBondClassifier bondClassifier;

    /**
     * The number of atoms the bond classifier was calculated on.
     */
    private int atomCountAtClassification;
    
    private StaticRgMoleculeUtil srgm;
    private final boolean markConvertedAtoms;
    
    private static final Logger LOGGER=Logger.getLogger(HomologyConversionUtil.class.getName());
    private static final String NL = System.getProperty("line.separator");
    private static final String HELP = "Usage:" + NL + "  java " + 
        HomologyConversionUtil.class.getName() + NL + "       [options] <mol file/string>" + NL +
        "          options: " + NL + "                   e: do enumeration, convert all homologies" + NL +
        "                   q: the molecule to convert is a query molecule";
    
    private static final String ATTACH_PSEUDO = "ATTACH_PSEUDO";
    
    private static final String ENUMERATION_CLASSIFIER_OBJECT = "enumeration_classifier";
    /**
     * The key of the property that stores the message about why enumeration failed.
     */
    public static final String PROPERTY_ENUMERATION_FAILURE="homology_property_enumeration_failure";
    private static final String EQUAL_TRANSLATION_ATOM = "equal_translation_atom";
    private static final String CONVERSION_RESULT_ATOM = "conversion_result_atom";
    
    
    /**
     * Builds no molecule and runs no conversion; setMol must be called before the getters return
     * data.
     */
    public HomologyConversionUtil() {
    	markConvertedAtoms=true;
    }
    
    /**
     * Creates a new instance of HomlogyConversionUtil
     * @param mol the input molecule
     */
    public HomologyConversionUtil(Molecule mol) {
    	
        this(mol, false, false,true);
    }

    public HomologyConversionUtil(Molecule mol, boolean enumerate,boolean isQuery) {
        this(mol, enumerate, isQuery,true);
    }

    public HomologyConversionUtil(Molecule mol, boolean enumerate,boolean isQuery,boolean markConvertedAtoms) {
    	this.markConvertedAtoms=markConvertedAtoms;
        setMol(mol, enumerate, isQuery);
    }

    /**
     * Does the conversion of homologies. After this method, getConvertedMol()
     * gives back a Markush structure where the atoms with homology property are
     * converted to R-atoms and the appropriate RgroupMembers are created.
     *
     * If an atom has no homology alias or it is not recognised, it is
     * remained intact.
     * The map is also calculated which connects the atoms of the
     * new structure and the old one.
     */
    private void convert() {

        init();
    
        // User defined R groups are already present;
        // more rgroups can be added in the following cycle.
        // Convert the atoms of the root and then of each R-group member
        convertMol(convMol.getRoot());
        for (int rgInd = 0; rgInd < convMol.getRgroupCount(); rgInd++) {
            // srgm caches member layout only for the groups present when it was built; convertAtom
            // may append groups while this loop runs, so it is rebuilt once the index passes the
            // cached groups.
            if (rgInd >= srgm.getMemberFirstAtomIndexes().length) {
                // a new rgroup was created in a definition
                srgm = new StaticRgMoleculeUtil(convMol);
            }
            int rgroupMemberCount = srgm.getRgroupMemberCount(rgInd);
            for (int rgMemberInd = 0; rgMemberInd < rgroupMemberCount; rgMemberInd++) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.fine("Converting Rgroup:" + convMol.getRgroupId(rgInd) +
                            " def:" + rgMemberInd);                        
                }
                convertMol(convMol.getRgroupMember(rgInd, rgMemberInd));
            }
        }

        // if the def file written by the user just contains R hg(n, )
        // these homologies should be deleted.
        removeDefinitionlessHG();
        
        // enumerate homologies if has Rgrs
        if (queryMode) {
            // In query mode, homology groups whose members contain R-atoms are expanded into plain
            // members; a plugin failure is reported as a non-enumerable definition.
            try {
                convMol = enumerateNestedRgr(convMol, true);
            } catch (PluginException e) {
                throw new IllegalArgumentException("The user-defined homology group definition is not markush enumerable.", e);
            }
        }
        
        // Runs last, since the mapping needs the final structure, including any groups the query
        // enumeration replaced.
        calculateMapping();

    }
    
    
    private void removeDefinitionlessHG() {      
        if (atomsToRemove == null) {
            return;
        }
        for (MolAtom a:atomsToRemove) {
            convMol.removeAtom(a);
        }
        atomsToRemove.clear();
    }
    
    /**
     * Resets the per-conversion caches; maxRgID -1 forces getMaxRgroupID to recount.
     */
    private void init() {
        hgRgIdMap = new HashMap<String, Integer>();
        hgDefMap = new HashMap<String, ArrayList<Molecule>>();
        atomsToRemove = new ArrayList<MolAtom>();
        maxRgID = -1;
        bondClassifier = null;
        atomCountAtClassification = 0;
        indexOfAtomToProcess = 0;
        srgm=new StaticRgMoleculeUtil(convMol);
    }
    
    /**
     * Creates the oldIndices array. After conversion, this method
     * recalculates all the mapping between atom
     * indeces of the converted Markush structure and the old one.
     *
     */
    private void calculateMapping() {
        MoleculeGraph union = convMol.getGraphUnion();
        int newNum = union.getAtomCount();
        oldIndices = new int[newNum];
        srgm = new StaticRgMoleculeUtil(convMol);
        // getting all new atoms, putting in oldIndices array
        // (if the atom is a newly created atom, its parent is set. 
        // If a parent's parent is new, then the parent of that can not be new,
        // because in the conversion we work from the most outer R group to the
        // inner ones)
        for (int atomInd = 0; atomInd < newNum; atomInd++) {
            int parentIndex;
            IntVector parents;
            // Indexes at or above origAtomCount were created during conversion. Climb parent
            // R-atoms until an index of the input structure is reached, or -1 if the chain ends
            // with no parent.
            if (atomInd >= origAtomCount) {
                parentIndex = atomInd;
                while (parentIndex >= origAtomCount) {
                    parents = srgm.getParentIndexes(parentIndex);
                    if (parents.size() == 0) {
                        parentIndex = -1;
                        break;
                    } else {
                        parentIndex = parents.get(0);
                    }
                }
                oldIndices[atomInd] = parentIndex;
            } else { // previous index equals current index
                oldIndices[atomInd] = atomInd;
            }
        }
    }

    /**
     * Replaces all homology atoms with R atom and adds definition. If atom
     * alias not recognized, it is not replaced.
     *
     * @param mol molecule whose atoms are checked for replacement
     *
     */
    private void convertMol(Molecule mol) {
        int atomCount = mol.getAtomCount();
        for (int i = 0; i < atomCount; i++) {
            MolAtom a = mol.getAtom(i);
            if (a.getAtno() == 136) {
                String alias = a.getAliasstr();
                if (((HomologyConstants.isConvertibleHomology(alias) && !hasEqualTranslationProperty(a)) ||
                        (enumerateAll && HomologyConstants.isHandledHomology(alias)))) {
                    if (!enumerateAll || (enumerateAll && SelectionUtil.isSelected(a))) {
                        convertAtom(a);
                    }
                }
            }
            // Incremented for every atom, converted or not, so it follows convert()'s traversal
            // (root, then each member in group order) and serves as the atom's union-graph index
            // in getMolAroundHomology and in the origAtomCount test of convertAtom.
            indexOfAtomToProcess++;
        }
    }

    /**
     * Replaces homology alias with R atom and adds definition. At first call
     * one new R group is created.
     *
     * @param a atom to replace
     * @throws IllegalArgumentException when there is no suitable definition
     *
     *
     */
    private void convertAtom(MolAtom a) {
        String homologyName = a.getAliasstr();

        int rgID = getMaxRgroupID() + 1;
        // Reset before the read so a value left by an earlier atom cannot be taken as a match;
        // isRgIDStoredInMap sets it only when an identical homology already has a group.
        rgIDforHG = -1;

        Molecule[][] rgDefs = readHomologyRepresentation(a, rgID);
        // Reuse the group of an identical homology converted earlier instead of adding members
        // again; rgDefs is null in that case.
        if (rgIDforHG != -1) {
            rgID = rgIDforHG;
        } else if (rgDefs == null) {
            // Outside enumeration the unhandled alias gets a suffix; in enumeration it stays
            // unchanged.
            if (!enumerateAll) {
                // keep the information that the homology was not handled
                a.setAliasstr(a.getAliasstr() + postfixForNotHandled);
            }
            return;
        } else {
            converted = true;
            for (int rgIdOffset = 0; rgIdOffset < rgDefs.length; rgIdOffset++) {
                for (int rgMemberInd = 0; rgMemberInd < rgDefs[rgIdOffset].length;
                        rgMemberInd++) {
                    int memberAtomCount = rgDefs[rgIdOffset][rgMemberInd].getAtomCount();
                    for (int memberAtomInd = 0; memberAtomInd < memberAtomCount; memberAtomInd++) {
                        SelectionUtil.select(rgDefs[rgIdOffset][rgMemberInd].getAtom(memberAtomInd));
                        if (markConvertedAtoms) {
                            setConvertedProperty(rgDefs[rgIdOffset][rgMemberInd].getAtom(memberAtomInd));
                        }
                    }
                    convMol.addRgroup(rgID + rgIdOffset, rgDefs[rgIdOffset][rgMemberInd]);
                }
                // Keeps the cached maximum in step with the ids rgID..rgID+offset just added, so
                // the next converted atom gets ids above them.
                maxRgID++;
                // Only row 0, which belongs to the atom's own group, gets a copy of the homology
                // atom, and only for atoms of the input structure outside enumeration. The copy
                // carries the equal-translation mark, so convertMol skips it later and it stays a
                // homology atom.
                if (rgIdOffset == 0 && !enumerateAll && indexOfAtomToProcess < origAtomCount) {
                    // an atom of the original mol was converted and the new atom should be in rgroup
                    addHomologyAtomAsRgMember(a, rgID);
                }
            }
        }

        a.setAtno(134);
        a.setRgroup(rgID);
        a.setAliasstr(HomologyConstants.getAliasStr(homologyName, rgID));

    }

    /**
     * Add atom as replica of atom "a" to rgroup "rgID" as Rgroup member.
     * (this simulates that there are 2 equal atoms with homology alias)
     *
     * @param a
     * @param rgID
     */
    private void addHomologyAtomAsRgMember(MolAtom a, int rgID) {
        Molecule rgMember = new Molecule();
        // The replica starts as a new atom of atomic number 136 and takes over the data of a. It
        // is then given attachment points as a single-atom definition.
        MolAtom newPseudoAtom = new MolAtom(136);
        newPseudoAtom.set(a);
        rgMember.add(newPseudoAtom);
        removeSuperflAtt(new Molecule[] {rgMember}, a);
        setEqualTranslationProperty(newPseudoAtom);
        convMol.addRgroup(rgID, rgMember);
    }

    private static void setEqualTranslationProperty(MolAtom newPseudoAtom) {
        newPseudoAtom.putProperty(EQUAL_TRANSLATION_ATOM, Boolean.TRUE);
    }
    
    public static boolean hasEqualTranslationProperty(MolAtom a) {
        return Boolean.TRUE.equals(a.getProperty(EQUAL_TRANSLATION_ATOM));
    }
    
    private static void setConvertedProperty(MolAtom newPseudoAtom) {
        newPseudoAtom.putProperty(CONVERSION_RESULT_ATOM, Boolean.TRUE);
    }
    
    public static boolean hasConvertedProperty(MolAtom a) {
        return Boolean.TRUE.equals(a.getProperty(CONVERSION_RESULT_ATOM));
    }
    
    /**
     * stores the maximum rgroup id of the whole molecule
     *
     * @return the maximum rgroup id
     */
    private int getMaxRgroupID() {
        // -1 means not yet calculated. Both group ids and the R numbers on atoms count, so an
        // R-atom whose group has no definition still reserves its number.
        if (maxRgID == -1) {
            int n = convMol.getRgroupCount();
            for (int i = 0; i < n; i++) {
                if (maxRgID < convMol.getRgroupId(i)) {
                    maxRgID = convMol.getRgroupId(i);
                }
            }
            int n1 = convMol.getGraphUnion().getAtomCount();
            for (int i = 0; i < n1; i++) {
                int r = convMol.getAtom(i).getRgroup();
                if (maxRgID <  r) {
                    maxRgID = r;
                }
            }
        }
        return maxRgID;
    }

    /**
     * Searches the context sensitive homology definitions for a definition that
     * fits to the atom passed to it. If no definition has the same homology
     * name it is read.
     *
     * @param a atom to fit a definition for
     * @return the first definition that fits to the atom
     * @throws IllegalArgumentException when there is no suitable definition
     *
     */
    private Molecule[][] readHomologyRepresentation(MolAtom a, int rgID) {
        String hgName = a.getAliasstr();

        try {
            Molecule[][] ret = readContextSensitiveRepresentation(a, rgID, enumerateAll);
            if ((ret == null) || (ret[0] == null)) {
                return null;
            } else {
                ret[0] = removeSuperflAtt(ret[0], a);
                return ret;
            }
        } catch (IOException e) {
            // Any read failure is reported as an unhandled homology; the IOException is not kept
            // as the cause.
            throw new IllegalArgumentException("Unhandled homology used:" + hgName);
        }
    }

    /**
     * the number of free SingleBond valences are determined on the homology
     * atom. Attachment points are set on the definitions accordingly; a
     * definition without enough free valence sites is removed. If no
     * definition is left, an exception is thrown if the atom is from the
     * original structure, otherwise the atom is marked for removal.
     *
     * @param ret
     * @param hgAtom
     * @return the remaining definitions
     */
    private Molecule[] removeSuperflAtt(Molecule[] ret, MolAtom hgAtom) {
        int bondCount = MolImportUtil.countBondsAndAttachments(hgAtom);
        for (int j = 0; j < ret.length; j++) {
            Molecule mol = ret[j];
            // clean all possible existing Rgroup attachment points
            MolAtom[] attachAtoms = MolImportUtil.getAtomsWithAttachments(mol);
            for (MolAtom a : attachAtoms) {
                MolImportUtil.clearAttachments(a);
            }
            // add R attachment point to valence sites if not enough
            for (int i = 0; i < bondCount && i < attachAtoms.length; i++) {
                attachAtoms[i].addRgroupAttachmentPoint(i + 1, 1);
            }
            // Missing points are added at random atoms, numbered after the existing attachment
            // atoms. A definition with no suitable atoms comes back null and is dropped below.
            if (bondCount > attachAtoms.length) {
                // attachement if there are more concrete bonds than attachment points
                ret[j] = addRandomAttachmentPoints(mol, bondCount, hgAtom.getAliasstr(), attachAtoms.length);
            } else if (bondCount == 0) {
                // one attachement if 0 concrete bonds and attachment points
                ret[j] = addRandomAttachmentPoints(mol, 1, hgAtom.getAliasstr(), 0);
            }
        }
        ArrayList<Molecule> nonNullElements = new ArrayList<Molecule>();
        for (Molecule m : ret) {
            if (m != null) {
                nonNullElements.add(m);
            }
        }
        Molecule[] ret2 = new Molecule[nonNullElements.size()];
        for (int i = 0; i < ret2.length; i++) {
            ret2[i] = nonNullElements.get(i);
        }
        ret = ret2;
        // An empty result is an error only for atoms of the input structure. Atoms that came from
        // a definition are queued and removed after the whole traversal.
        if (ret.length == 0) {
            // no definition was found
            if (!isInDefinitionOfHg(hgAtom)) {
                // the atom is not from a definition, it was original in the mol
                throw new IllegalArgumentException("No suitable definition with enough free valence sites" +
                        " (" + bondCount + ") is found for atom: " + hgAtom.getAliasstr() +
                        " atom index:" + convMol.indexOf(hgAtom));
            } else {
                // atom is from a definition, just ignore this atom
                atomsToRemove.add(hgAtom);
            }
        }
        return ret;
    }

    private boolean isInDefinitionOfHg(MolAtom hgAtom) {
        // Groups at or beyond origRgCount were added during this conversion, so their atoms come
        // from homology definitions.
        return (convMol.rgroupIndexOf(hgAtom) >= origRgCount);
    }

    /**
     * converts bondCount times H to R
     *
     * @param mol
     * @param bondCount
     */
    public static Molecule addRandomAttachmentPoints(Molecule mol, int bondCount,
            String hgAlias, int attachmentCount) {
        boolean isCyclic = HomologyConstants.isFullCyclicHomology(hgAlias);
        boolean isAromatic = HomologyConstants.isAromaticHomology(hgAlias);
        BondClassifier bc = null;
        if (isCyclic) {
            bc = new BondClassifier();
            bc.classify(mol);
        }
        int atInd = -1;
        mol.valenceCheck();
        int atCount = mol.getAtomCount();
        // Attachment numbers continue after the existing ones. For example, bondCount 3 with
        // attachmentCount 1 adds points 2 and 3.
        for (int i = attachmentCount + 1; i < bondCount + 1; i++) {
            // i will be the attachment number
            boolean found = false;
            // On the first pass atInd is -1, so firstAtInd is atCount-1 and the scan covers
            // indexes 0..atCount-1 once. Later passes resume after the last chosen atom, which
            // spreads the points across the atoms.
            int firstAtInd = (atInd + atCount) % atCount;
            while (!found) {
                atInd = (atInd + 1) % atCount;
                MolAtom currAtom = mol.getAtom(atInd);
                if (((!isCyclic) || ((bc != null) && bc.isRingAtom(atInd))) &&
                        ((!isAromatic) || (currAtom.hasAromaticBond())) &&
                        ((currAtom.getImplicitHcount() > 0) ||
                         HomologyConstants.isAtomicHomology(hgAlias) ||
                         currAtom.isPseudo())) {
                    // the atom is suitable
                    if (currAtom.getAtno() != 138) {
                        // not attachment
                        found = true;
                    }
                }
                // Checked after the test, so the start atom is tried last; a full cycle with no
                // suitable atom ends the search.
                if (firstAtInd == atInd) {
                    // not possible find suitable valence site for attachment
                    break;
                }
            }
            if (!found) {
                // not enough atoms with previous properties
                return null;
            }
            mol.getAtom(atInd).addRgroupAttachmentPoint(i, 1);
            // Refreshes the implicit-H count so the next pick sees the point just added.
            mol.valenceCheck();
        }
        return mol;
    }
    
    /**
     * searches context sensitive homology representations for a suitable one,
     * reads it to a molecule and returns it
     *
     * @param a
     * @return
     * @throws java.io.IOException
     *
     */
    private Molecule[][] readContextSensitiveRepresentation(MolAtom a, int rgID,
            boolean isEnumeration) throws IOException {
        String hgName = a.getAliasstr();
        InputStream file = openDefinitionFile(hgName, isEnumeration);
        if (file == null) {
            throw new IllegalArgumentException("Unhandled homology used:" + hgName);
        } else {
            try {
                readDefinitionsForHg(file, hgName);
                Molecule m = null;
                int defInd = -1;
                while ((m = getNextDefinition(hgName, ++defInd)) != null) {
                    if (m instanceof RgMolecule) {
                        RgMolecule rgm = (RgMolecule) m;
                        if (hasSameContext(rgm.getRoot(), a)) {
                            // The first definition whose context matches decides the result; if it
                            // is empty, the atom is unhandled even if a later definition would
                            // match.
                            if ((rgm.getRgroupCount() == 0) || (rgm.getAtomCount() == 0)) {
                                // not suitable definition
                                return null;
                            }
                            // In enumeration an identical homology already converted makes this
                            // call return null, after setting rgIDforHG for reuse.
                            if (isRgIDStoredInMap(a, defInd, rgID)) {
                                return null;
                            }
                            RgMolecule rgmClone = (RgMolecule) rgm.cloneMolecule();
                            Molecule[][] ret = readRgroupDefinitions(rgmClone, rgID);
                            if(ret != null) {
                            	ret[0] = enforceHomologyProperties(ret[0],a,rgm,rgmClone);
                            }
                            return ret;
                        }
                    }
                }
            } finally {
                file.close();
            }
        }
        return null;
    }


    /**
     * Remove all molecules from the definition that don't fulfill the properties 
     * specified in the instance of MolAtom
     * @param molecules definitions found for the atom until now
     * @param homologyAtom the instance of MolAtom of the structure
     * @param rgm the matching graph for homology structure
     * @return new array of Molecules containing the matching definitions
     */
    private Molecule[] enforceHomologyProperties(Molecule[] molecules,
            MolAtom homologyAtom, RgMolecule rgm, RgMolecule  rgmClone) {
    
        if(homologyAtom.propertyCount() == 0) {
            // no property to enforce
            return molecules;
        }

        // Homologies that will themselves be converted pass the properties on to their nested
        // homology atoms instead of being filtered here.
        if(HomologyConstants.isConvertibleHomology(homologyAtom.getAliasstr())) {
            // The homology will be converted by HomologyConversionUtil,
            // but the properties of the homology should be enforced on the
            // converted structure

            // put all properties to the definitions

            copyPropertiesToDefinitions(homologyAtom, molecules);

            return molecules;
        }

        ArrayList<Molecule> filtered = new ArrayList<Molecule>();
        for(int i=0;i<molecules.length;i++) {
            Molecule m = molecules[i];
            // the classifier is cached on the original definition
            long id = rgmClone.getRgroupMemberID(m.getAtom(0));
            Molecule origDef = rgm.getRgroupMember(rgmClone.getRgroupIndex(id),
                    rgmClone.getRgroupMemberIndex(id));
            Object classif=origDef.getPropertyObject(ENUMERATION_CLASSIFIER_OBJECT);
            HomologyPropertyEnumerationClassifier hpec;
            if(classif instanceof HomologyPropertyEnumerationClassifier) {
                hpec = (HomologyPropertyEnumerationClassifier)classif;
            } else {
                hpec =new HomologyPropertyEnumerationClassifier(m, HomologyConstants.isFullCyclicHomology(homologyAtom.getAliasstr()));
                origDef.setPropertyObject(ENUMERATION_CLASSIFIER_OBJECT, hpec);                
            }
            HomologyProperties hproperties = new HomologyProperties(homologyAtom);
            if (HomologyPropertyChecker.isBranchingOK(hproperties,hpec,0) &&
                    HomologyPropertyChecker.isRingPropOK(hproperties,hpec,0) && 
                    HomologyPropertyChecker.isDTCountOK(hproperties,hpec,0,false) && 
                    HomologyPropertyChecker.isSizeOK(hproperties,hpec,0) &&
                    HomologyPropertyChecker.isTextNoteOK(hproperties,hpec,0)) {
                // Set the classifier object to null, so we won't run out of memory
                m.setPropertyObject(ENUMERATION_CLASSIFIER_OBJECT,null);
                filtered.add(m);
            }
        }
        // When no definition passes, the reason is stored on the atom and null is returned.
        // readHomologyRepresentation then treats the atom as unhandled. The reported atom index is
        // 1-based.
        if(filtered.size()==0) {
            StringBuffer sb=new StringBuffer();
            addHomologyPropertyStrings(sb, homologyAtom);
            String rgroupID = (convMol.rgroupIdOf(homologyAtom) > -1)
                    ? String.valueOf(convMol.rgroupIdOf(homologyAtom)) : "root";
            String errorStr = "No enumeration definitions fulfill the properties of homology atom "+
                    homologyAtom.getAliasstr() + ", atom index: "+
                    (convMol.indexOf(homologyAtom)+1)+", rgroup id: "+rgroupID +
                    ", properties: " + sb.toString();
            LOGGER.warning(errorStr);
            homologyAtom.putProperty(PROPERTY_ENUMERATION_FAILURE, errorStr);
            return null;
        }
        return filtered.toArray(new Molecule[0]);
    }
    
    /**
     * Copies all properties of homologyAtom to all homology aliased atoms
     * of the definitions
     * @param homologyAtom
     * @param molecules 
     */
    private static void copyPropertiesToDefinitions(MolAtom homologyAtom,
            Molecule[] molecules) {
        Set<String> keySet = homologyAtom.propertyKeySet();
        for (Molecule m : molecules) {
            int n = m.getAtomCount();
            for(int i=0;i<n;i++) {
                MolAtom atom = m.getAtom(i);
                if(HomologyConstants.isHomology(atom.getAliasstr())) {
                    for (String key : keySet) {
                        atom.putProperty(key,homologyAtom.getProperty(key));
                    }
                }
            }
        }
    }

    /**
     * 
     * enumerates the nested Rgroups of homology R-atoms
     * 
     * @param rgm
     * @return Rgroup enumerated from query molecule
     */
    private static RgMolecule enumerateNestedRgr(RgMolecule rgm, boolean onlyUserdefHg) throws PluginException {
        // The clone keeps all group definitions but has an empty root, so each member with R-atoms
        // can be put in as root and enumerated against those definitions.
        RgMolecule generatorMol = (RgMolecule)rgm.cloneMolecule();
        generatorMol.getRoot().removeAll();
        IntVector processedR = new IntVector();

        int rN = rgm.getRoot().getAtomCount();
        for (int rI = 0; rI < rN; rI++) {
            MolAtom rootAtom = rgm.getRoot().getAtom(rI);
            int rgID = rootAtom.getRgroup();
            if (rootAtom.getAtno() != 134 || processedR.contains(rgID)) {
                continue;
            }
            if (HomologyConstants.aliasToHomology(rootAtom.getAliasstr()) == null) {
                // only enumerate nested Rgs of homology groups
                continue;
            }
            int rgInd = rgm.findRgroupIndex(rgID);
            int mN = rgm.getRgroupMemberCount(rgInd);
            // Backwards, so the members appended by addRgroup (index mN and above) are not
            // visited, and removing member mI leaves the lower indexes in place.
            for (int mI = mN - 1; mI >= 0; mI--) {
                Molecule member = rgm.getRgroupMember(rgInd, mI);
                if (hasRAtom(member)) {
                    Molecule memberClone = member.cloneMolecule();
                    // Attachment points become bonded pseudo atoms so they survive enumeration;
                    // removeAttachPseudoAtoms turns them back using the number in their alias.
                    addAttachPseudoAtoms(memberClone);
                    generatorMol.setRoot(memberClone);
                    MarkushEnumerationPlugin mep = new MarkushEnumerationPlugin();
                    mep.setLicenseEnvironment("FreeMarkushEnumerationForInternalUseLicenseEnvironment");
                    mep.setEnumerateHomology(false);
                    mep.setFilter(null);
                    mep.setMolecule(generatorMol);
                    mep.run();
                    Molecule r = null;
                    while ((r = mep.getNextStructure()) != null) {
                        removeAttachPseudoAtoms(r);
                        rgm.addRgroup(rgID, r);
                    }
                    // Removing every atom of the member, last first, takes it out of the group;
                    // the enumerated structures added above take its place.
                    for (int i = member.getAtomCount() - 1; i >= 0; i--) {
                       rgm.removeAtom(member.getAtom(i)); 
                    }    
                    rgm = (RgMolecule)ExpansionUtil.fixRgroupDefs(rgm);
                }
            }            
        }
        return rgm;
    }

    /**
     * convert the attachment pseudo atoms back to attachment points
     * @param mol 
     */
    private static void removeAttachPseudoAtoms(Molecule mol) {
        for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
            MolAtom atom = mol.getAtom(i);
            String alias = atom.getAliasstr();
            if (atom.getAtno() == 136 && alias.startsWith(ATTACH_PSEUDO)) {
                int attachNum = Integer.parseInt(alias.substring(ATTACH_PSEUDO.length()));
                // The pseudo atom has one bond, made in addAttachPseudoAtoms, so ligand 0 is the
                // atom that carried the attachment point.
                MolAtom neigh = atom.getLigand(0);
                neigh.addRgroupAttachmentPoint(attachNum, 1);
                mol.removeAtom(atom);
            }
        }
    }

    /**
     * Add fake pseudo atoms to be able to enumerate the nested homology groups
     * @param member 
     */
    private static void addAttachPseudoAtoms(Molecule member) {
        MolAtom[] attachAtoms = MolImportUtil.getAtomsWithAttachments(member);
        
        for (int i = 0; i < attachAtoms.length; i++) {
            MolAtom pseudo = new MolAtom(136);
            pseudo.setAliasstr(ATTACH_PSEUDO+String.valueOf(i + 1));
            MolBond bond = new MolBond(attachAtoms[i], pseudo);
            member.add(pseudo);
            member.add(bond);
            MolImportUtil.clearAttachments(attachAtoms[i]);
        }
    }

    /**
     * 
     * @param mol
     * @return true if mol has R atoms else false
     */
    private static boolean hasRAtom(Molecule mol) {
        int n = mol.getAtomCount();
        for (int i = 0; i < n; i++) {
            MolAtom atom = mol.getAtom(i);
            if (atom.getAtno() == 134) {
                return true;
            }
        }
        return false;
    }    

    /**
     * returns a definition of a homology from the already read definitions
     * @param hgName homology name
     * @param defInd definition index
     * @return the requested definition or null if index is larger than array
     */
    private Molecule getNextDefinition(String hgName, int defInd) {
        hgName = HomologyConstants.getStandardHomologyName(hgName);
        if (hgDefMap.get(hgName) == null) {
            throw new IllegalArgumentException("Definition data is not cached for homology: " + hgName);
        }    
        ArrayList<Molecule> hgDef = hgDefMap.get(hgName);
        if (defInd < hgDef.size()) {
            return hgDef.get(defInd);
        }
        
        return null;
    }


    /**
     * stores all the information about a hg in hashes 
     * @param file the file that containes the hg (already open stream)
     * @param hgName homology name
     * @throws beldetia.formats.MolFormatException
     * @throws java.io.IOException
     */
    private void readDefinitionsForHg(InputStream file, String hgName) 
        throws MolFormatException, IOException {
        
        hgName = HomologyConstants.getStandardHomologyName(hgName);
        // Definitions are read once per conversion and kept under the standard name; init() clears
        // the cache.
        if (hgDefMap.containsKey(HomologyConstants.getStandardHomologyName(hgName))) {
            return;
        }

        MolImporter imp = new MolImporter(file);
        try {
            Molecule m = null;
            ArrayList<Molecule> molArray = new ArrayList<Molecule>(); 
            while ((m = imp.read()) != null) {
                molArray.add(m);
            }
            hgDefMap.put(hgName, molArray);
        } finally {
            imp.close();
        }    
    }
    
    /**
     * returns true if the current atom was already processed and a rgroup in the
     * new molecule was assigned to it
     * 
     * @param a
     * @param defInd
     * @return
     */
    private boolean isRgIDStoredInMap(MolAtom a, int defInd, int rgID) {
        if (!enumerateAll) {
            return false;
        }

        // Key is alias, bond count, "_", definition index, then each String property followed by a
        // space. For example, alias X with 2 bonds, definition 0 and no properties gives "X2_0".
        String hgName = a.getAliasstr();
        int bondCount = MolImportUtil.countBondsAndAttachments(a);
        StringBuffer sb = new StringBuffer();
        sb.append(hgName);
        sb.append(bondCount);
        sb.append("_");
        sb.append(defInd);
        addHomologyPropertyStrings(sb, a);

        String key = sb.toString();
        Integer value = hgRgIdMap.get(key);
        if (value != null) {
            rgIDforHG = value.intValue();

            return true;
        } else {
            // The first atom with a key claims the rgID it was offered; later atoms with the same
            // key reuse it.
            hgRgIdMap.put(key, rgID);
        }
        rgIDforHG = -1;

        return false;
    }
    
    /**
     * Adds the homology properties of a into the passed string buffer
     * @param sb
     * @param a 
     */
    private static void addHomologyPropertyStrings(StringBuffer sb, MolAtom a) {
        String[] propertyNames =
                HomologyPropertyTypes.getApplicableReservedPropertyNames(a);
        for (String name : propertyNames) {
            Object value = a.getProperty(name);
            if (value instanceof String) {
                sb.append((String) value);
                sb.append(" ");
            }
        }
    }

    /**
     * gets all rgroup members and puts it in an array according to rgid
     *
     * @param rgm
     * @return
     */
    private Molecule[][] readRgroupDefinitions(RgMolecule rgm, int rgID) {
        if (rgm.getRgroupCount() <= 0) {
            return null;
        }
        Molecule root = rgm.getRoot();
        int rootRgID = -1;
        for (int i = 0; i < root.getAtomCount() && rootRgID == -1; i++) {
            MolAtom a = root.getAtom(i);
            if (a.getAtno() == 134) {
                rootRgID = a.getRgroup();
            }
        }
        if (rootRgID == -1) {
            return null;
        }
        int lineNum = 1;
        int rgNum = rgm.getRgroupCount();
        int[] map = new int[rgNum];
        // the R-group of the root R-atom goes to line 0
        Molecule[][] ret = new Molecule[rgNum][];
        // The group of the root R-atom goes to row 0 and the others to rows 1, 2, ... in group
        // order; row r gets id rgID+r. For example, groups 2, 5, 7 with root group 5 and rgID 10
        // map to 11, 10 and 12.
        for (int i = 0; i < rgNum; i++) {
            int id = rgm.getRgroupId(i);
            int currLine = (id == rootRgID) ? 0 : lineNum;
            if (id != rootRgID) {
                lineNum++;
            }
            ret[currLine] = new Molecule[rgm.getRgroupMemberCount(i)];
            for (int j = 0; j < rgm.getRgroupMemberCount(i); j++) {
                ret[currLine][j] = rgm.getRgroupMember(i, j);
            }
            map[i] = rgID + currLine;
        }
        // renumberingRgroup
        if (rgNum > 1) {
            for (int i = 0; i < ret.length; i++) {
                for (int j = 0; j < ret[i].length; j++) {
                    for (int k = 0; k < ret[i][j].getAtomCount(); k++) {
                        MolAtom a = ret[i][j].getAtom(k);
                        if (a.getAtno() == 134) {
                            a.setRgroup(map[rgm.findRgroupIndex(a.getRgroup())]);
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * determines if two homology representations have the same context or not
     * (used same algorithm as search in subgraph search) the validity of the
     * first definition is tested
     *
     * does a context check to determine if this is a hg def for ahomology atom
     *
     * @param root
     * @param a
     * @return
     */
    private boolean hasSameContext(Molecule root, MolAtom a) {
        Molecule rootQuery = root.cloneMolecule();
        MolAtom rAtom = null;
        int i = 0;
        int n = rootQuery.getAtomCount();
        for (; i < n; i++) {
            if (rootQuery.getAtom(i).getAtno() == 134) {
                rAtom = rootQuery.getAtom(i);
                break;
            }
        }
        if (rAtom == null) {
            throw new IllegalArgumentException("Missing R-atom in homology definition file of atom: " +
                    a.getAliasstr());
        }
        if(!isRingpropOK(rAtom, a)) {
            return false;
        }
        // The definition's R-atom and the homology atom (or its parent R-atom) get the same
        // temporary alias so the substructure search pairs them; both are restored after the
        // search.
        rAtom.setAtno(136);
        rAtom.setAliasstr(toSearchAlias);
        String hgName = a.getAliasstr();
        MolAtom[] changedRAtom = new MolAtom[2];
        Molecule target = getMolAroundHomology(a, changedRAtom);
        int j = 0;
        // Finds the target atom that getMolAroundHomology gave the search alias; frozenHits then
        // pins query atom i to target atom j.
        for (j = 0; j < target.getAtomCount() && target.getAtom(j).getAliasstr() != toSearchAlias; j++) {
            // empty
        }
        Substructure3DSearch sss3D = new Substructure3DSearch();
        sss3D.setMolecules(rootQuery, target);
        int[] frozenHits = null;
        frozenHits = ArrayTools.initArrayAndFill(frozenHits, rootQuery.getAtomCount(), -1);
        frozenHits[i] = j;
        sss3D.setFrozenMatch(frozenHits);
        boolean match = sss3D.findFirst();
        // revert aliasstr back to homologyName
        a.setAliasstr(hgName);
        if (changedRAtom[0] != null && changedRAtom[1] != null) {
            changedRAtom[1].setAtno(134);
            changedRAtom[1].setAliasstr(changedRAtom[0].getAliasstr());
        }

        return match;
    }

    /**
     * Check if r atom is not ring or ring atom, then check if both atoms are
     * rings
     *
     * @param rAtom atom of the homology definition
     * @param a original atom of the molecule
     * @return false if rAtom is ring but a is not ring else return true
     */
    private boolean isRingpropOK(MolAtom rAtom, MolAtom a) {

        // need to know if rAtom is ring atom (by its "R" or "r" query property)
        boolean isRingRatom = rAtom.getQPropAsInt("R") > 0 ||
                rAtom.getQPropAsInt("r") > 0;
        if (!isRingRatom) {
            return true;
        }
        int atomIndex = convMol.indexOf(a);
        // if rAtom is ring, check if a is ring
        // if the rAtom is ring but the original atom is not, then not OK
        if (bondClassifier == null || atomCountAtClassification <= atomIndex)  {
            atomCountAtClassification = convMol.getGraphUnion().getAtomCount();
            bondClassifier = new RgMoleculeBondClassifier();
            bondClassifier.classify(convMol);              
        }
        return bondClassifier.isRingAtom(atomIndex);
    }

    /**
     * Returns the molecule part containing a, or the part containing the
     * parent R-atom if a is bonded only to an attachment point in its member.
     * a is turned to toSearchAlias alias, as is the parent R-atom if used.
     *
     * @param a
     * @param changedRAtom receives a clone of the original parent R-atom and
     *        the changed parent R-atom
     * @return
     */
    private Molecule getMolAroundHomology(MolAtom a, MolAtom[] changedRAtom) {
        a.setAliasstr(toSearchAlias);
        StaticRgMoleculeUtil.RgroupMemberShip rgroupMemberShip =
                srgm.getRgroupMemberShip(indexOfAtomToProcess);
        int rInd = rgroupMemberShip.rgIndex;
        if (rInd == -1) {
            return (convMol.getRoot());
        }
        int rgMemInd = rgroupMemberShip.rgMemberIndex;
        Molecule target = convMol.getRgroupMember(rInd, rgMemInd);
        // A member holding only a and a neighbor of atomic number 138 has no context of its own,
        // so the search is done in the member or root that holds the parent R-atom.
        if ((target.getAtomCount() == 2) && (a.getLigand(0).getAtno() == 138)) {
            IntVector parentIndexes = srgm.getParentIndexes(indexOfAtomToProcess);
            if (parentIndexes.size() != 0) {
                int parentAtomIndex = parentIndexes.get(0);
                StaticRgMoleculeUtil.RgroupMemberShip parentMembership =
                        srgm.getRgroupMemberShip(parentAtomIndex);
                // finding R atom in parent
                MolAtom parentRAtom = findParentRAtom(parentAtomIndex, parentMembership);

                // The clone keeps the original alias so hasSameContext can restore the parent
                // R-atom after the search.
                changedRAtom[0] = parentRAtom.clone();
                parentRAtom.setAtno(136);
                parentRAtom.setAliasstr(toSearchAlias);
                changedRAtom[1] = parentRAtom;
                // now we can use parent
                int parentRgIndex = parentMembership.rgIndex;
                if (parentRgIndex == -1) {
                    return (convMol.getRoot());
                }
                int parentRgMemberIndex = parentMembership.rgMemberIndex;
                target = convMol.getRgroupMember(parentRgIndex, parentRgMemberIndex);
            }
        }
        if (target instanceof RgMolecule) {
            target = ((RgMolecule) target).getRoot();
        }

        return target;
    }

    /**
     * returns the bonded R atom if this is a bonded R
     *
     * @param parentAtomIndex
     * @param parentMembership
     * @return
     */
    private MolAtom findParentRAtom(int parentAtomIndex, StaticRgMoleculeUtil.RgroupMemberShip parentMembership) {
        MolAtom parentRAtom;
        if (parentMembership.rgIndex == -1) {
            parentRAtom = convMol.getRoot().getAtom(parentAtomIndex);
        } else {
            Molecule member = convMol.getRgroupMember(parentMembership.rgIndex, parentMembership.rgMemberIndex);
            int parentIndexInMember = parentAtomIndex -
                    srgm.getMemberFirstAtomIndex(parentMembership.rgIndex, parentMembership.rgMemberIndex);
            parentRAtom = member.getAtom(parentIndexInMember);
        }

        return parentRAtom;
    }

    /**
     * opens the definition file of a homology, from the dot directory or
     * from the resources
     *
     * @param hgName
     * @return the opened stream or null if not found
     */
    private InputStream openDefinitionFile(String hgName, boolean enumerating) {
        // converting to lowerCase because the alias type may be determined by
        // human and not all users are aware of constant lower and upper case
        // letters
        hgName = hgName.toLowerCase();
        String[] hgNames = HomologyConstants.getAlternativeHomologyNames(hgName);
        File file = null;

        String[] extensions = new String[] {".mrv", ".mrv.gz"};
        
        // Lookup order: enumeration_only dot files (enumeration only), user_def_groups dot files,
        // a case-insensitive scan of convDefPath, then the same two folders as resources. In each
        // folder .mrv comes before .mrv.gz, and alternative names are tried in order.
        if (enumerating) {
            // look for additional definitions for enumeration
            for (String extension:extensions) {
                // The inner loop stops once an existing file is found; later extensions then skip
                // their loop, so the first hit is kept.
                for (int i = 0; i < hgNames.length && (file == null || !file.exists()); i++) {
                    file = DotfileUtil.getDotFile("homology/enumeration_only/" + hgNames[i] + extension);
                }
            }
        }

        // user definitions given for a homology override built in definitions
        for (String extension:extensions) {
            for (int i = 0; i < hgNames.length && (file == null || !file.exists()); i++) {
                file = DotfileUtil.getDotFile("homology/user_def_groups/" + hgNames[i] + extension);
            }
        }
        if (file == null || !file.exists()) {
            // a user's group file may have capitals in its name
            File[] named = DotfileUtil.getDotFile(HomologyConstants.convDefPath).listFiles((dir, name) ->
                    ArrayTools.foundInArray(hgNames, name.toLowerCase().replaceFirst("\\.mrv(\\.gz)?$", "")));
            file = named != null && named.length > 0 ? named[0] : file;
        }
        
        if ((file != null) && file.exists()) {
            try {
                return (new FileInputStream(file));
            } catch (FileNotFoundException e) {
                // A null here makes readContextSensitiveRepresentation throw an unhandled-homology
                // error.
                return null;
            }
        } else {
            InputStream stream = null;

            if (enumerating) {
                // look for additional definitions for enumeration
                for (String extension:extensions) {
                    for (int i = 0; i < hgNames.length && (stream == null); i++) {
                        stream = HomologyConversionUtil.class.getResourceAsStream("/beldetia/enumeration/homology/enumeration_only/" + hgNames[i] + extension);
                    }
                }
            }

            for (String extension:extensions) {
                for (int i = 0; i < hgNames.length && (stream == null); i++) {
                    stream = HomologyConversionUtil.class.getResourceAsStream("/beldetia/enumeration/homology/user_def_groups/" + hgNames[i] + extension);
                }
            }
            
            if (stream != null) {
                return stream;
            }
        }

        return null;
    }

    /**
     * calculates the mapping too
     *
     * @param mol
     */
    public void setMol(Molecule mol, boolean enumerate, boolean isQuery) {
        // Counted on the input before cloning, so every index at or above these counts belongs to
        // something created during conversion.
        origAtomCount = (mol instanceof RgMolecule)
                ? mol.getGraphUnion().getAtomCount()
                : mol.getAtomCount(); // this is needed by getParents
        origRgCount = (mol instanceof RgMolecule)
                ? ((RgMolecule) mol).getRgroupCount()
                : 0; // this is needed by getParents
        converted = false;
        enumerateAll = enumerate;
        queryMode = isQuery;
        if (mol instanceof RgMolecule) {
            convMol = (RgMolecule) mol;
        } else {
            convMol = new RgMolecule();
            convMol.setRoot(mol);
        }
        // Conversion works on a clone of convMol.
        convMol = (RgMolecule) convMol.cloneMolecule();
        convert();
    }

    public void setMol(Molecule mol) {
       setMol(mol, false, false);
    }
    
    public void setConvertedMol(Molecule convertedMol) {
        RgMolecule rgMol = null;
        if (convertedMol instanceof RgMolecule) {
            rgMol = (RgMolecule) convertedMol;
        } else {
            rgMol = new RgMolecule();
            rgMol.setRoot(convertedMol);
        }
        // Not converted again; the map is worked out from the homology aliases of the given
        // structure.
        convMol = rgMol;

        oldIndices = calculateMapFromConverted(rgMol);
    }

    /**
     *
     * @return the converted molecule
     */
    public Molecule getConvertedMol() {
        return convMol;
    }

    /**
     *
     * @return the map between the converted Markush structure and the old one
     */
    public int[] getMap() {
        return oldIndices;
    }
    
    
    public static int getAdditionalBondsFromAromatic(int strIndex, int type, HomologyPropertyStructureClassifier hpsc) {
            if (type == 2) {// aromatic
                // this is something like B(4)[a,A]
                // homology property def: size=2 and 3 bonds in total and 2 of them aromatic
                // (not even number of aromatic bonds)
                // matched molecule: a[a,A]0 (size = 2, bond order 3)
                return hpsc.getQuantityOfBonds(strIndex, MolBond.AROMATIC) >> 1; // dividing by 2
            } else if (type == 1) {// mixed
                // rounding up the number of additinonal (aromatic to single) bonds
                int aromNum = hpsc.getQuantityOfBonds(strIndex, MolBond.AROMATIC);
                // Rounds half the aromatic bond count up: 3 gives 2, 4 gives 2. The aromatic case
                // rounds down: 3 gives 1.
                return (aromNum >> 1) + (aromNum & 1);
            }
            return 0;
    }

    /**
     * The produced array map will have the length of the flat molecule
     * (union graph in cxsmiles) and map[i] is the atom index of the original
     * atom that corresponds to atom index i in the flat molecule.
     *
     * @param convertedMol
     * @return
     */
    public static int[] calculateMapFromConverted(RgMolecule convertedMol) {
        StaticRgMoleculeUtil srgm = new StaticRgMoleculeUtil(convertedMol);
        MoleculeGraph union = convertedMol.getGraphUnion();
        int[] map = null;
        int unionAtomCount = union.getAtomCount();
        map = ArrayTools.initArrayAndFill(map, unionAtomCount, -1);
        for (int i = 0; i < unionAtomCount; i++) {
            // Atoms already assigned to an outer homology's definition keep that R-atom's index;
            // only unassigned atoms map to themselves.
            if (map[i] == -1) {
                map[i] = i; // initial
                MolAtom atom = union.getAtom(i);
                if (atom.getAtno() == 134) {
                    String homologyName = HomologyConstants.aliasToHomology(atom.getAliasstr());
                    if (homologyName != null) {
                        // conversion
                        int[] defInd = getRgroupDefinition(atom, convertedMol, srgm);
                        for (int j = 0; j < defInd.length; j++) {
                            // defInd contains map of the original homology atom indeces and
                            // atoms that are created in defintions
                            map[defInd[j]] = i;
                        }
                    }
                }
            }
        }

        return map;
    }

    /**
     * returns all definition atom indexes in union graph of the rgroup
     *
     * @param rgAtom
     * @param convertedMol
     * @return
     */
    private static int[] getRgroupDefinition(MolAtom rgAtom, RgMolecule convertedMol,
            StaticRgMoleculeUtil srgm) {
        // Collects the union indexes of every member atom of the group, including nested groups'
        // atoms, recursively.
        int rgInd = srgm.getRgIndexFromId(rgAtom.getRgroup());
        IntVector ret = new IntVector();
        int rgGroupMemberCount = srgm.getRgroupMemberCount(rgInd);
        for (int i = 0; i < rgGroupMemberCount; i++) {
            Molecule member = convertedMol.getRgroupMember(rgInd, i);
            int atomInd = srgm.getMemberFirstAtomIndex(rgInd, i);
            int memberAtomCount = member.getAtomCount();
            for (int j = 0; j < memberAtomCount; j++) {
                MolAtom atom = member.getAtom(j);
                ret.add(atomInd + j);
                if (atom.getAtno() == 134) {
                    // nested Rg
                    int[] defInd = getRgroupDefinition(atom, convertedMol, srgm);
                    for (int k = 0; k < defInd.length; k++) {
                        ret.add(defInd[k]);
                    }
                }
            }
        }

        return ret.toArray();
    }

    /**
     * converts the homology R-atoms back to homology atoms and optionally
     * removes their definitions
     */
    public static void deconvertHomologies(Molecule mol, boolean removeDef) {
        IntVector rg2remove = new IntVector();
        MoleculeGraph molUnion = mol.getGraphUnion();
        int unionAtomCount = molUnion.getAtomCount();
        MolAtom[] atoms = molUnion.getAtomArray();

        // Walks the union graph from the end; the atom array is taken before any removal.
        for (int i = unionAtomCount - 1; i >= 0; i--) {
            MolAtom atom = atoms[i];
            if (HomologyConstants.isHomologyRAtom(atom)) {
                int rgNum = atom.getRgroup();
                deconvertAtom(atom);
                // Worklist of group ids: nested R-atoms of a removed group queue their own groups,
                // and the contains check keeps an id from being queued twice.
                if (removeDef && mol instanceof RgMolecule) {
                    rg2remove.add(rgNum);          
                    while(rg2remove.size()>0) {
                        RgMolecule rgm = (RgMolecule) mol;
                        int rgInd=rgm.findRgroupIndex(rg2remove.removeLast());
                        // The group may already be gone or never have been defined.
                        if(rgInd == -1) {
                            continue;
                        }
                        for (int m = rgm.getRgroupMemberCount(rgInd) - 1; m >= 0; m--) {
                            Molecule mmbr = rgm.getRgroupMember(rgInd, m);
                            for (int a = mmbr.getAtomCount() - 1; a >= 0; a--) {
                                MolAtom memberAtom = mmbr.getAtom(a);
                                if (memberAtom.getAtno() == 134) {
                                    int rgID = memberAtom.getRgroup();
                                    if(!rg2remove.contains(rgID)) {
                                        rg2remove.add(rgID);
                                    }
                                }
                                // The atom at index 0, the last one left in the member, is removed
                                // through the RgMolecule rather than the member.
                                if (a != 0) {
                                    mmbr.removeAtom(memberAtom);
                                } else {
                                    rgm.removeAtom(memberAtom);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    public static void deconvertAtom(MolAtom atom) {
        String alias = atom.getAliasstr();
        if (alias != null) {
            String hgName = HomologyConstants.aliasToHomology(alias);
            if (hgName != null) {
                // converts R-atom back to homology
                atom.setAtno(136);
                atom.setAliasstr(hgName);
            }
        }
    }

    /**
     * Converts the given molecules and prints the converted molecules
     * and their maps.
     * @param args optional options followed by molecule files or strings
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.print(HELP);
            return;
        }

        int optStrNum = 0;
        boolean enumerate = false;
        boolean query = false;

        // A first argument with no dot is read as an option string; e and q anywhere in it enable
        // the flags. A molecule string with no dot would be taken as options.
        if(args[0].indexOf(".") == -1) {
            optStrNum = 1;
            args[0] = args[0].toLowerCase();
            enumerate = args[0].indexOf("e") != -1;
            query = args[0].indexOf("q") != -1;
        }

        for (int argI = optStrNum; argI < args.length; argI++) {
            Molecule mol = ConfigUtils.getQueryMolecule(args[argI]);
            HomologyConversionUtil hcu = new HomologyConversionUtil();
            hcu.setMol(mol, enumerate, query);
            
            Molecule convMol = hcu.getConvertedMol();
            int[] conv2Old = hcu.getMap();           
            System.out.println(MolExporter.exportToFormat(convMol,"mrv"));
            System.out.println("\nMap:\n");
            for(int i : conv2Old) {
                System.out.print("\t"+i);
            }
            System.out.println();
        }
    }
}
