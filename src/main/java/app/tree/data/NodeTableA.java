/*
 * Produces a fixed binary tree of 101 TreeNode entries, ids 0 to 100, stored in a flat list in
 * depth-first pre-order. Each entry takes five values: its own id, an int that is -1 on leaves and
 * between 1 and 13 otherwise, a double, and the ids of its left and right children, both -1 on
 * leaves. Children are linked by id rather than by object reference. Every id equals the entry's
 * position in the list, so a child id can be looked up with list.get(id).
 */
package app.tree.data;

import java.util.ArrayList;
import java.util.List;

import app.tree.TreeNode;

/*
 * Builds a hard-coded table of TreeNode entries.
 */
public class NodeTableA {

    /**
     * Each call allocates and fills a new ArrayList, so a caller that edits the returned list does
     * not change what later calls return. Entries are appended in ascending id order, which keeps
     * each id equal to its index.
     */
    public List<TreeNode> buildNodes() {

        List<TreeNode> nodes = new ArrayList<>();

        // Entry 0 is the root. Its left subtree spans ids 1 to 51, so its right child is 52. Every
        // internal entry follows this pattern: the left child is id + 1, and the right child is id
        // + 1 + the size of the left subtree.
        nodes.add(new TreeNode(0, 7, 3.176112414, 1, 52));

        nodes.add(new TreeNode(1, 12, 4.502081872, 2, 25));

        nodes.add(new TreeNode(2, 6, 1.592324973, 3, 16));

        nodes.add(new TreeNode(3, 7, 1.734190942, 4, 11));

        // As a worked example, entry 4 points to children 5 and 8. The left subtree rooted at 5
        // holds ids 5, 6 and 7, so the right subtree starts at 5 + 3 = 8.
        nodes.add(new TreeNode(4, 4, 49.500000001, 5, 8));

        nodes.add(new TreeNode(5, 7, 1.084850074, 6, 7));

        // This is the first leaf. The second, fourth and fifth values are -1 together, which marks
        // an entry with no children, and only the third value varies from leaf to leaf.
        nodes.add(new TreeNode(6, -1, 1.292157341, -1, -1));

        nodes.add(new TreeNode(7, -1, 1.566512706, -1, -1));

        nodes.add(new TreeNode(8, 9, 1.072999955, 9, 10));

        nodes.add(new TreeNode(9, -1, 1.674570076, -1, -1));

        nodes.add(new TreeNode(10, -1, 2.26467484, -1, -1));

        nodes.add(new TreeNode(11, 9, 1.0510000000, 12, 15));

        nodes.add(new TreeNode(12, 1, 5.000000001, 13, 14));

        nodes.add(new TreeNode(13, -1, 2.336358722, -1, -1));

        nodes.add(new TreeNode(14, -1, 2.164597713, -1, -1));

        nodes.add(new TreeNode(15, -1, 2.550552945, -1, -1));

        nodes.add(new TreeNode(16, 5, 3.955167295, 17, 24));

        nodes.add(new TreeNode(17, 8, 1.051594974, 18, 21));

        nodes.add(new TreeNode(18, 10, 1.050499917, 19, 20));

        nodes.add(new TreeNode(19, -1, 2.080819824, -1, -1));

        nodes.add(new TreeNode(20, -1, 2.509951686, -1, -1));

        nodes.add(new TreeNode(21, 1, 10.666666032, 22, 23));

        nodes.add(new TreeNode(22, -1, 2.553617095, -1, -1));

        nodes.add(new TreeNode(23, -1, 2.214733289, -1, -1));

        nodes.add(new TreeNode(24, -1, 3.304191694, -1, -1));

        // Entry 25 is the right child of entry 1, whose left subtree covers ids 2 to 24. Inserting
        // or removing an entry anywhere before this point would shift every later id and break
        // every child reference past it.
        nodes.add(new TreeNode(25, 8, 1.994499923, 26, 39));

        nodes.add(new TreeNode(26,   11, 4.494662763,  27, 32));

        nodes.add(new TreeNode(27,  9, 1.052000047, 28, 29));

        nodes.add(new TreeNode(28,   -1, 1.522984143, -1, -1));

        nodes.add(new TreeNode(29, 7, 2.872817756, 30, 31));

        nodes.add(new TreeNode(30,   -1, 2.691647358, -1, -1));

        nodes.add(new TreeNode(31,   -1, 2.169378698, -1, -1));

        nodes.add(new TreeNode(32,   4, 39.500000001, 33, 36));

        nodes.add(new TreeNode(33,  5, 2.653771163, 34, 35));

        nodes.add(new TreeNode(34,   -1, 2.238217787, -1, -1));

        nodes.add(new TreeNode(35,   -1, 2.674103711, -1, -1));

        nodes.add(new TreeNode(36,   7, 1.718829633, 37, 38));

        nodes.add(new TreeNode(37,   -1, 2.387954342, -1, -1));

        nodes.add(new TreeNode(38,   -1, 3.066425934, -1, -1));

        // The pair (3, 0.055175037) also appears on an internal entry of NodeTableB. The two
        // tables share some value pairs but differ in shape and size.
        nodes.add(new TreeNode(39,  3, 0.055175037, 40, 47));

        nodes.add(new TreeNode(40,   8, 2.380640031, 41, 44));

        nodes.add(new TreeNode(41,  10, 2.338999988, 42, 43));

        nodes.add(new TreeNode(42,   -1, 3.692188042, -1, -1));

        nodes.add(new TreeNode(43,  -1, 3.362258296, -1, -1));

        nodes.add(new TreeNode(44,   12, 4.536749841, 45, 46));

        nodes.add(new TreeNode(45,  -1, 4.279652489, -1, -1));

        nodes.add(new TreeNode(46,   -1, 3.979386490, -1, -1));

        nodes.add(new TreeNode(47,   7, 2.339046479, 48, 49));

        nodes.add(new TreeNode(48,   -1, 3.316133480, -1, -1));

        nodes.add(new TreeNode(49,   12, 4.539126874, 50, 51));

        nodes.add(new TreeNode(50,   -1, 2.825825603, -1, -1));

        nodes.add(new TreeNode(51,   -1, 3.147815203, -1, -1));

        // This is the right child of the root. Its subtree covers ids 53 to 100, so the table ends
        // exactly where this subtree ends.
        nodes.add(new TreeNode(52,   12, 4.558548928, 53, 84));

        nodes.add(new TreeNode(53,   2, 0.005618156, 54, 69));

        nodes.add(new TreeNode(54,   10, 2.149050237, 55, 62));

        nodes.add(new TreeNode(55,  8, 1.082999946, 56, 59));

        nodes.add(new TreeNode(56,   12, 4.552068711, 57, 58));

        nodes.add(new TreeNode(57,  -1, 3.117517149, -1, -1));

        nodes.add(new TreeNode(58,   -1, 3.588184495, -1, -1));

        nodes.add(new TreeNode(59,   12, 4.547618867, 60, 61));

        nodes.add(new TreeNode(60,  -1, 3.511062419, -1, -1));

        nodes.add(new TreeNode(61,   -1, 3.845472172, -1, -1));

        nodes.add(new TreeNode(62,   3, 0.046979134, 63, 66));

        nodes.add(new TreeNode(63,   10, 2.527899982, 64, 65));

        nodes.add(new TreeNode(64,   -1, 4.130713874, -1, -1));

        nodes.add(new TreeNode(65,   -1, 4.397073123, -1, -1));

        nodes.add(new TreeNode(66,   13, 180.500000001, 67, 68));

        nodes.add(new TreeNode(67,   -1, 3.982631167, -1, -1));

        nodes.add(new TreeNode(68,   -1, 3.680725617, -1, -1));

        nodes.add(new TreeNode(69,  9, 3.269525052, 70, 77));

        nodes.add(new TreeNode(70,   7, 3.720860005, 71, 74));

        nodes.add(new TreeNode(71,   3, 0.241666676, 72, 73));

        nodes.add(new TreeNode(72,   -1, 3.044494291, -1, -1));

        nodes.add(new TreeNode(73,  -1, 2.524305768, -1, -1));

        nodes.add(new TreeNode(74,   9, 2.983025075, 75, 76));

        nodes.add(new TreeNode(75,   -1, 3.465828679, -1, -1));

        nodes.add(new TreeNode(76,   -1, 2.785568252, -1, -1));

        nodes.add(new TreeNode(77,   1, 15.333333970, 78, 81));

        nodes.add(new TreeNode(78,   2, 0.025757578, 79, 80));

        nodes.add(new TreeNode(79,   -1, 3.848740787, -1, -1));

        nodes.add(new TreeNode(80,   -1, 3.412020256, -1, -1));

        nodes.add(new TreeNode(81,   13, 120.500000001, 82, 83));

        nodes.add(new TreeNode(82,   -1, 3.065541070, -1, -1));

        nodes.add(new TreeNode(83,   -1, 3.595477730, -1, -1));

        nodes.add(new TreeNode(84,  5, 4.330687524, 85, 92));

        nodes.add(new TreeNode(85,  9, 3.672399999, 86, 87));

        nodes.add(new TreeNode(86,   -1, 4.390335352, -1, -1));

        nodes.add(new TreeNode(87,   8, 4.170664788, 88, 89));

        nodes.add(new TreeNode(88,   -1, 4.743166667, -1, -1));

        nodes.add(new TreeNode(89,   5, 4.231575013, 90, 91));

        nodes.add(new TreeNode(90,  -1, 4.487380952, -1, -1));

        nodes.add(new TreeNode(91,  -1, 4.613238284, -1, -1));

        nodes.add(new TreeNode(92,  4, 149.500000001, 93, 98));

        nodes.add(new TreeNode(93,  5, 4.428750039, 94, 97));

        nodes.add(new TreeNode(94,   5, 4.376224996, 95, 96));

        nodes.add(new TreeNode(95,   -1, 4.665564103, -1, -1));

        nodes.add(new TreeNode(96,   -1, 4.841354167, -1, -1));

        nodes.add(new TreeNode(97,   -1, 4.529012203, -1, -1));

        nodes.add(new TreeNode(98,   7, 4.379718782, 99, 100));

        nodes.add(new TreeNode(99,   -1, 4.778155705, -1, -1));

        // This is the last leaf, id 100. The list holds 101 entries with no gaps, and no child id
        // anywhere exceeds 100.
        nodes.add(new TreeNode(100,  -1, 4.920586404, -1, -1));

        // The list is returned exactly as built, so the tree's shape depends entirely on the
        // literal ids in the calls above.
        return nodes;

    }
}
