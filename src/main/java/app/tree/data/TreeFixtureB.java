/*
 * Builds a fresh list of TreeNode entries that encode a binary tree in depth-first pre-order, with
 * one entry per row. Each entry's first argument is its list position. The fourth and fifth
 * arguments give the positions of its left and right children, or -1 for both on a childless
 * entry. The left child is always the next row, and the right child is the first row after the
 * left child's entire subtree. New objects are made per call, so a caller may modify the result
 * without affecting other calls.
 */
package app.tree.data;

import app.tree.TreeNode;
import java.util.ArrayList;
import java.util.List;

public class TreeFixtureB {
    /**
     * Produces 97 entries at positions 0 through 96, rebuilt from the literals on each invocation.
     */
    public List<TreeNode> getNodes() {
        List<TreeNode> nodes = new ArrayList<>();

        // The root's left child is entry 1. Its right child is entry 52 because the left subtree
        // occupies positions 1 through 51.
        nodes.add(new TreeNode(0, 7, 3.057838918, 1, 52));
        nodes.add(new TreeNode(1, 6, 2.014957906, 2, 29));
        nodes.add(new TreeNode(2, 7, 1.289146663, 3, 16));
        nodes.add(new TreeNode(3, 3, 0.181519956, 4, 11));
        nodes.add(new TreeNode(4, 5, 2.038249970, 5, 8));
        // Entry 5 and its leaves fill positions 5 to 7, which is why entry 4 points its right
        // child at 8.
        nodes.add(new TreeNode(5, 13, 119.000000001, 6, 7));
        nodes.add(new TreeNode(6, -1, 1.757400000, -1, -1));
        nodes.add(new TreeNode(7, -1, 1.434192568, -1, -1));
        nodes.add(new TreeNode(8, 0, 1.500000001, 9, 10));
        nodes.add(new TreeNode(9, -1, 2.146104474, -1, -1));
        nodes.add(new TreeNode(10, -1, 1.827710124, -1, -1));
        nodes.add(new TreeNode(11, 5, 2.670050145, 12, 15));
        nodes.add(new TreeNode(12, 13, 61.000000001, 13, 14));
        nodes.add(new TreeNode(13, -1, 1.291403877, -1, -1));
        nodes.add(new TreeNode(14, -1, 1.452123644, -1, -1));
        // Entry 15 is a leaf and the right child of entry 11. Entry 11's left child, entry 12,
        // spans positions 12 to 14.
        nodes.add(new TreeNode(15, -1, 1.663101562, -1, -1));
        nodes.add(new TreeNode(16, 1, 15.500000001, 17, 24));
        nodes.add(new TreeNode(17, 7, 2.232288123, 18, 21));
        nodes.add(new TreeNode(18, 9, 1.666300059, 19, 20));
        nodes.add(new TreeNode(19, -1, 2.170392717, -1, -1));
        nodes.add(new TreeNode(20, -1, 2.650491656, -1, -1));
        nodes.add(new TreeNode(21, 11, 4.497616769, 22, 23));
        nodes.add(new TreeNode(22, -1, 2.404281164, -1, -1));
        nodes.add(new TreeNode(23, -1, 2.916972964, -1, -1));
        nodes.add(new TreeNode(24, 7, 1.621974946, 25, 26));
        nodes.add(new TreeNode(25, -1, 1.454229739, -1, -1));
        nodes.add(new TreeNode(26, 12, 4.515028001, 27, 28));
        nodes.add(new TreeNode(27, -1, 2.232646359, -1, -1));
        nodes.add(new TreeNode(28, -1, 1.830470103, -1, -1));
        // Entry 29 is the right child of entry 1, and its subtree runs through position 51.
        nodes.add(new TreeNode(29, 10, 2.158599855, 30, 45));
        nodes.add(new TreeNode(30, 4, 61.500000001, 31, 38));
        nodes.add(new TreeNode(31, 6, 2.749019147, 32, 35));
        nodes.add(new TreeNode(32, 12, 4.541601659, 33, 34));
        nodes.add(new TreeNode(33, -1, 2.369703969, -1, -1));
        nodes.add(new TreeNode(34, -1, 2.885775496, -1, -1));
        nodes.add(new TreeNode(35, 7, 1.473754169, 36, 37));
        nodes.add(new TreeNode(36, -1, 2.354021661, -1, -1));
        nodes.add(new TreeNode(37, -1, 2.905850399, -1, -1));
        nodes.add(new TreeNode(38, 8, 1.077290059, 39, 42));
        nodes.add(new TreeNode(39, 7, 1.721340657, 40, 41));
        nodes.add(new TreeNode(40, -1, 2.309428633, -1, -1));
        nodes.add(new TreeNode(41, -1, 2.805592278, -1, -1));
        nodes.add(new TreeNode(42, 11, 4.548583509, 43, 44));
        nodes.add(new TreeNode(43, -1, 2.955014120, -1, -1));
        nodes.add(new TreeNode(44, -1, 3.564994520, -1, -1));
        // Entry 45's left child, entry 46, spans positions 46 to 50 and ends with the leaf at 50.
        // That places entry 45's right child at the leaf in position 51.
        nodes.add(new TreeNode(45, 0, 1.500000001, 46, 51));
        nodes.add(new TreeNode(46, 10, 2.695749999, 47, 50));
        nodes.add(new TreeNode(47, 6, 3.592485906, 48, 49));
        nodes.add(new TreeNode(48, -1, 3.533971096, -1, -1));
        nodes.add(new TreeNode(49, -1, 4.014033284, -1, -1));
        nodes.add(new TreeNode(50, -1, 4.203232995, -1, -1));
        nodes.add(new TreeNode(51, -1, 2.848319900, -1, -1));
        // This is the right child of the root, and all remaining entries belong to its subtree.
        nodes.add(new TreeNode(52, 11, 4.554666520, 53, 80));
        nodes.add(new TreeNode(53, 6, 2.225227834, 54, 65));
        nodes.add(new TreeNode(54, 5, 3.010449887, 55, 62));
        nodes.add(new TreeNode(55, 0, 1.500000001, 56, 59));
        nodes.add(new TreeNode(56, 12, 4.544570447, 57, 58));
        nodes.add(new TreeNode(57, -1, 2.737119476, -1, -1));
        nodes.add(new TreeNode(58, -1, 3.066343052, -1, -1));
        nodes.add(new TreeNode(59, 12, 4.546090127, 60, 61));
        nodes.add(new TreeNode(60, -1, 2.230410653, -1, -1));
        nodes.add(new TreeNode(61, -1, 2.474341491, -1, -1));
        nodes.add(new TreeNode(62, 12, 4.511659146, 63, 64));
        nodes.add(new TreeNode(63, -1, 3.091187723, -1, -1));
        nodes.add(new TreeNode(64, -1, 3.800843559, -1, -1));
        nodes.add(new TreeNode(65, 3, 0.045510666, 66, 73));
        nodes.add(new TreeNode(66, 10, 2.244500161, 67, 70));
        nodes.add(new TreeNode(67, 9, 1.661800028, 68, 69));
        nodes.add(new TreeNode(68, -1, 3.589710583, -1, -1));
        nodes.add(new TreeNode(69, -1, 3.916619376, -1, -1));
        nodes.add(new TreeNode(70, 5, 3.470250131, 71, 72));
        nodes.add(new TreeNode(71, -1, 4.221090924, -1, -1));
        nodes.add(new TreeNode(72, -1, 4.397604068, -1, -1));
        nodes.add(new TreeNode(73, 5, 3.536911965, 74, 77));
        nodes.add(new TreeNode(74, 3, 0.118365922, 75, 76));
        nodes.add(new TreeNode(75, -1, 3.462587563, -1, -1));
        nodes.add(new TreeNode(76, -1, 3.163992501, -1, -1));
        nodes.add(new TreeNode(77, 0, 1.500000001, 78, 79));
        nodes.add(new TreeNode(78, -1, 3.793677731, -1, -1));
        nodes.add(new TreeNode(79, -1, 3.180213941, -1, -1));
        // Entry 80's left child, entry 81, covers positions 81 through 89, so its right child
        // starts at 90.
        nodes.add(new TreeNode(80, 4, 97.000000001, 81, 90));
        nodes.add(new TreeNode(81, 8, 4.300000192, 82, 87));
        nodes.add(new TreeNode(82, 6, 4.287149907, 83, 86));
        nodes.add(new TreeNode(83, 13, 59.500000001, 84, 85));
        nodes.add(new TreeNode(84, -1, 4.690766627, -1, -1));
        nodes.add(new TreeNode(85, -1, 4.518416667, -1, -1));
        nodes.add(new TreeNode(86, -1, 4.483157283, -1, -1));
        nodes.add(new TreeNode(87, 5, 4.428599835, 88, 89));
        nodes.add(new TreeNode(88, -1, 4.838780000, -1, -1));
        nodes.add(new TreeNode(89, -1, 4.559668554, -1, -1));
        nodes.add(new TreeNode(90, 9, 4.300499917, 91, 92));
        nodes.add(new TreeNode(91, -1, 4.796432099, -1, -1));
        // Entry 92's left child, entry 93, has leaves at 94 and 95. Its right child is therefore
        // the leaf at 96, the final entry.
        nodes.add(new TreeNode(92, 13, 179.500000001, 93, 96));
        nodes.add(new TreeNode(93, 10, 4.415800096, 94, 95));
        nodes.add(new TreeNode(94, -1, 4.948676923, -1, -1));
        nodes.add(new TreeNode(95, -1, 4.922666667, -1, -1));
        nodes.add(new TreeNode(96, -1, 4.897962963, -1, -1));

        // Adding or deleting a row changes positions without updating the hard-coded child
        // numbers, so every later entry and every reference to it needs renumbering alongside.
        return nodes;
    }
}
