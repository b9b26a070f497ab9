/*
 * Produces a second fixed binary tree of 87 TreeNode entries, ids 0 to 86, in the same depth-first
 * pre-order layout and five-value form as NodeTableA. Each entry holds its own id, an int that is
 * -1 exactly on leaves, a double, then left and right child ids that are -1 on leaves. An internal
 * entry's left child is the next id, and its right child is the first id after that left subtree,
 * so every id equals its position in the returned list.
 */
package app.tree.data;

import java.util.ArrayList;
import java.util.List;

import app.tree.TreeNode;

/*
 * Builds a hard-coded table of TreeNode entries.
 */
public class NodeTableB {

    /**
     * Each call builds a new list by appending entries in id order, and nothing is cached or
     * shared between calls.
     */
    public List<TreeNode> buildNodes() {

        List<TreeNode> nodes = new ArrayList<>();

        // This is the root. Its left subtree spans ids 1 to 43, so its right child is 44.
        nodes.add(new TreeNode(0, 7, 3.007726670, 1, 44));

        nodes.add(new TreeNode(1, 10, 1.642499925, 2, 27));

        nodes.add(new TreeNode(2, 6, 1.281584741, 3, 12));

        nodes.add(new TreeNode(3, 7, 1.302843214, 4, 9));

        // Entry 4 has a leaf, id 5, as its left child, so its right child is 5 + 1 = 6. Entry 6 is
        // itself internal, with leaves 7 and 8.
        nodes.add(new TreeNode(4, 10, 1.049950005, 5, 6));

        nodes.add(new TreeNode(5, -1, 2.003144971, -1, -1));

        nodes.add(new TreeNode(6, 9, 1.063925029, 7, 8));

        nodes.add(new TreeNode(7, -1, 1.481918497, -1, -1));

        nodes.add(new TreeNode(8, -1, 1.705321485, -1, -1));

        nodes.add(new TreeNode(9, 12, 4.473500253, 10, 11));

        nodes.add(new TreeNode(10, -1, 2.453922574, -1, -1));

        nodes.add(new TreeNode(11, -1, 2.082876765, -1, -1));

        nodes.add(new TreeNode(12, 7, 2.313395263, 13, 20));

        nodes.add(new TreeNode(13, 6, 2.098997832, 14, 17));

        nodes.add(new TreeNode(14, 13, 122.000000001, 15, 16));

        nodes.add(new TreeNode(15, -1, 1.833459793, -1, -1));

        nodes.add(new TreeNode(16, -1, 2.181696311, -1, -1));

        nodes.add(new TreeNode(17, 5, 4.067874909, 18, 19));

        nodes.add(new TreeNode(18, -1, 2.444185314, -1, -1));

        nodes.add(new TreeNode(19, -1, 3.240190309, -1, -1));

        nodes.add(new TreeNode(20, 11, 4.463380815, 21, 24));

        nodes.add(new TreeNode(21, 6, 2.486814500, 22, 23));

        nodes.add(new TreeNode(22, -1, 2.420722262, -1, -1));

        nodes.add(new TreeNode(23, -1, 2.672870481, -1, -1));

        nodes.add(new TreeNode(24, 12, 4.495062352, 25, 26));

        nodes.add(new TreeNode(25, -1, 2.606105229, -1, -1));

        nodes.add(new TreeNode(26, -1, 2.941205377, -1, -1));

        nodes.add(new TreeNode(27, 10, 2.322799922, 28, 37));

        nodes.add(new TreeNode(28,   4, 210.500000001, 29, 36));

        nodes.add(new TreeNode(29,  1, 5.333333016, 30, 33));

        nodes.add(new TreeNode(30,   2, 0.025595241, 31, 32));

        nodes.add(new TreeNode(31,   -1, 3.212990021, -1, -1));

        nodes.add(new TreeNode(32,   -1, 2.431797020, -1, -1));

        nodes.add(new TreeNode(33,   11, 4.535472394, 34, 35));

        nodes.add(new TreeNode(34,   -1, 2.568508335, -1, -1));

        nodes.add(new TreeNode(35,   -1, 2.850002132, -1, -1));

        // Entry 36 is a leaf and the right child of entry 28. Entry 28's left subtree, ids 29 to
        // 35, holds seven entries, giving 29 + 7 = 36.
        nodes.add(new TreeNode(36,   -1, 3.895390002, -1, -1));

        nodes.add(new TreeNode(37,  3, 0.055175037, 38, 43));

        nodes.add(new TreeNode(38,   7, 2.536144019, 39, 40));

        nodes.add(new TreeNode(39,   -1, 3.580904440, -1, -1));

        nodes.add(new TreeNode(40,   7, 2.724741221, 41, 42));

        nodes.add(new TreeNode(41,   -1, 3.912926764, -1, -1));

        nodes.add(new TreeNode(42,   -1, 4.106426883, -1, -1));

        nodes.add(new TreeNode(43,  -1, 3.125077630, -1, -1));

        // Entry 44 is the right child of the root and carries the same second and third values as
        // entry 52 in NodeTableA. Its subtree runs to id 86, the end of the table.
        nodes.add(new TreeNode(44,   12, 4.558548928, 45, 74));

        nodes.add(new TreeNode(45,   10, 1.621999980, 46, 59));

        nodes.add(new TreeNode(46,  2, 0.009552320, 47, 54));

        nodes.add(new TreeNode(47,  12, 4.553915978, 48, 51));

        nodes.add(new TreeNode(48,   11, 4.439262868, 49, 50));

        nodes.add(new TreeNode(49,   -1, 2.71608251, -1, -1));

        nodes.add(new TreeNode(50,   -1, 3.396240012, -1, -1));

        nodes.add(new TreeNode(51,  6, 3.590964557, 52, 53));

        nodes.add(new TreeNode(52,   -1, 3.468417326, -1, -1));

        nodes.add(new TreeNode(53,   -1, 3.897251269, -1, -1));

        nodes.add(new TreeNode(54,   12, 4.536826135, 55, 56));

        nodes.add(new TreeNode(55,   -1, 2.417325870, -1, -1));

        nodes.add(new TreeNode(56,   7, 3.675174953, 57, 58));

        nodes.add(new TreeNode(57,   -1, 2.945897942, -1, -1));

        nodes.add(new TreeNode(58,   -1, 3.429607341, -1, -1));

        nodes.add(new TreeNode(59,   3, 0.045510666, 60, 67));

        nodes.add(new TreeNode(60,   9, 2.265899898, 61, 64));

        nodes.add(new TreeNode(61,   9, 1.108999969, 62, 63));

        nodes.add(new TreeNode(62,   -1, 3.410763478, -1, -1));

        nodes.add(new TreeNode(63,   -1, 4.011923826, -1, -1));

        nodes.add(new TreeNode(64,   5, 3.333356858, 65, 66));

        nodes.add(new TreeNode(65,  -1, 4.115150635, -1, -1));

        nodes.add(new TreeNode(66,   -1, 4.473689238, -1, -1));

        nodes.add(new TreeNode(67,   10, 3.496500016, 68, 71));

        nodes.add(new TreeNode(68,   3, 0.073113994, 69, 70));

        nodes.add(new TreeNode(69,   -1, 3.595512878, -1, -1));

        nodes.add(new TreeNode(70,  -1, 3.268497356, -1, -1));

        nodes.add(new TreeNode(71,   13, 60.500000001, 72, 73));

        nodes.add(new TreeNode(72,   -1,  3.597832171, -1, -1));

        nodes.add(new TreeNode(73,   -1, 4.065615943, -1, -1));

        nodes.add(new TreeNode(74,   11, 4.552683354, 75, 78));

        nodes.add(new TreeNode(75,   5, 3.016250135, 76, 77));

        nodes.add(new TreeNode(76,   -1, 3.951333333, -1, -1));

        nodes.add(new TreeNode(77,   -1, 4.316666667, -1, -1));

        nodes.add(new TreeNode(78,   1, 13.500000001, 79, 86));

        nodes.add(new TreeNode(79,   6, 4.282975198, 80, 83));

        nodes.add(new TreeNode(80,   6, 4.220125199, 81, 82));

        nodes.add(new TreeNode(81,   -1, 4.660085290, -1, -1));

        nodes.add(new TreeNode(82,   -1, 4.440092157, -1, -1));

        nodes.add(new TreeNode(83,  7, 4.399830819, 84, 85));

        nodes.add(new TreeNode(84,   -1, 4.776614342, -1, -1));

        nodes.add(new TreeNode(85,  -1, 4.923364192, -1, -1));

        // This final entry is a leaf and the right child of entry 78, whose left subtree covers
        // ids 79 to 85. It closes the list at 87 entries.
        nodes.add(new TreeNode(86,  -1, 4.281796238, -1, -1));

        // The list is returned exactly as built. Reordering the add calls would break the match
        // between ids and list positions that the child links depend on.
        return nodes;

    }
}
