/*
 * Holds a second fixed decision tree as a flat list of 101 TreeNode entries, in the same layout as
 * TreeTableA: (position, feature, threshold, left, right). A strictly smaller feature value goes
 * left, and a leaf is marked by feature -1, with its output in the threshold slot. Entries are
 * listed in pre-order, so an inner node's left child is the next entry and its right child follows
 * the whole left subtree. A list position must equal the first argument, because traverseTree
 * follows child links with List.get starting from position 0.
 */
package app.tree.data;

import app.tree.TreeNode;
import java.util.ArrayList;
import java.util.List;

public class TreeTableB {
    /**
     * Builds a new list and new nodes on each call, so changing a returned node does not affect
     * later calls.
     */
    public List<TreeNode> buildNodes() {
        List<TreeNode> treeNodes = new ArrayList<>();
        // Root: an all-zero features array goes left here (0 < 2.9352), then left at nodes 1, 2
        // and 3. At node 4, 0 < 2.4932, so it reaches leaf 5 and the output is 1.242687998.
        treeNodes.add(new TreeNode(0, 6, 2.935199023, 1, 52));
        // Node 1 tests feature 6 again, at 1.594081999. It only sees values below the root's
        // 2.935199023, so this splits that range into below 1.594 and 1.594 up to 2.935.
        treeNodes.add(new TreeNode(1, 6, 1.594081999, 2, 23));
        treeNodes.add(new TreeNode(2, 11, 4.493133546, 3, 16));
        treeNodes.add(new TreeNode(3, 4, 48.500000001, 4, 9));
        treeNodes.add(new TreeNode(4, 5, 2.493171693, 5, 6));
        // Leaf 5 holds this table's smallest output, 1.242687998.
        treeNodes.add(new TreeNode(5, -1, 1.242687998, -1, -1));
        treeNodes.add(new TreeNode(6, 9, 1.126325012, 7, 8));
        treeNodes.add(new TreeNode(7, -1, 1.39525, -1, -1));
        treeNodes.add(new TreeNode(8, -1, 1.611530807, -1, -1));
        treeNodes.add(new TreeNode(9, 9, 1.068449975, 10, 13));
        // Node 10 tests feature 9 again, at 1.04949999, inside node 9's cut at 1.068449975. Values
        // from 1.0495 up to 1.0684 go to leaf 12 (1.589223808), and smaller ones go to leaf 11
        // (1.929315497).
        treeNodes.add(new TreeNode(10, 9, 1.04949999, 11, 12));
        treeNodes.add(new TreeNode(11, -1, 1.929315497, -1, -1));
        treeNodes.add(new TreeNode(12, -1, 1.589223808, -1, -1));
        treeNodes.add(new TreeNode(13, 10, 1.591500045, 14, 15));
        treeNodes.add(new TreeNode(14, -1, 2.308579713, -1, -1));
        treeNodes.add(new TreeNode(15, -1, 1.898994177, -1, -1));
        treeNodes.add(new TreeNode(16, 7, 1.253762723, 17, 18));
        treeNodes.add(new TreeNode(17, -1, 1.491936168, -1, -1));
        // Feature 12 is the highest index read in this table, so the features array needs at least
        // 13 entries. This node is reached by root left, 1 left, 2 right, 16 right.
        treeNodes.add(new TreeNode(18, 12, 4.499573709, 19, 20));
        treeNodes.add(new TreeNode(19, -1, 2.295799405, -1, -1));
        treeNodes.add(new TreeNode(20, 11, 4.497733117, 21, 22));
        treeNodes.add(new TreeNode(21, -1, 2.850968899, -1, -1));
        treeNodes.add(new TreeNode(22, -1, 2.564363574, -1, -1));
        treeNodes.add(new TreeNode(23, 7, 2.309021236, 24, 37));
        treeNodes.add(new TreeNode(24, 10, 1.050499917, 25, 30));
        // Feature 0 is cut at 0.500000001 here and at node 42, so for inputs 0 and 1, a 0 goes
        // left and a 1 goes right.
        treeNodes.add(new TreeNode(25, 0, 0.500000001, 26, 29));
        treeNodes.add(new TreeNode(26, 12, 4.47400427, 27, 28));
        treeNodes.add(new TreeNode(27, -1, 2.450925398, -1, -1));
        treeNodes.add(new TreeNode(28, -1, 1.920209758, -1, -1));
        treeNodes.add(new TreeNode(29, -1, 1.453729279, -1, -1));
        treeNodes.add(new TreeNode(30, 1, 10.666666032, 31, 34));
        treeNodes.add(new TreeNode(31, 10, 1.717999936, 32, 33));
        treeNodes.add(new TreeNode(32, -1, 2.500173445, -1, -1));
        treeNodes.add(new TreeNode(33, -1, 2.944655717, -1, -1));
        treeNodes.add(new TreeNode(34, 4, 29.500000001, 35, 36));
        treeNodes.add(new TreeNode(35, -1, 1.87670172, -1, -1));
        treeNodes.add(new TreeNode(36, -1, 2.376747161, -1, -1));
        treeNodes.add(new TreeNode(37, 7, 3.071374894, 38, 45));
        treeNodes.add(new TreeNode(38, 10, 2.18510008, 39, 42));
        treeNodes.add(new TreeNode(39, 6, 1.760323764, 40, 41));
        treeNodes.add(new TreeNode(40, -1, 2.39146016, -1, -1));
        treeNodes.add(new TreeNode(41, -1, 2.891334277, -1, -1));
        treeNodes.add(new TreeNode(42, 0, 0.500000001, 43, 44));
        treeNodes.add(new TreeNode(43, -1, 3.729148194, -1, -1));
        treeNodes.add(new TreeNode(44, -1, 3.26268375, -1, -1));
        treeNodes.add(new TreeNode(45, 5, 2.930601598, 46, 49));
        treeNodes.add(new TreeNode(46, 7, 3.327254773, 47, 48));
        treeNodes.add(new TreeNode(47, -1, 2.512003916, -1, -1));
        treeNodes.add(new TreeNode(48, -1, 3.088811278, -1, -1));
        treeNodes.add(new TreeNode(49, 3, 0.075232775, 50, 51));
        treeNodes.add(new TreeNode(50, -1, 3.824231349, -1, -1));
        treeNodes.add(new TreeNode(51, -1, 3.141775254, -1, -1));
        // Right subtree of the root, taken when features[6] >= 2.935199023, including a value
        // exactly at the cut.
        treeNodes.add(new TreeNode(52, 7, 3.294768811, 53, 76));
        treeNodes.add(new TreeNode(53, 9, 1.919500114, 54, 65));
        treeNodes.add(new TreeNode(54, 7, 2.121076585, 55, 60));
        treeNodes.add(new TreeNode(55, 9, 1.645475031, 56, 59));
        treeNodes.add(new TreeNode(56, 7, 1.537866713, 57, 58));
        treeNodes.add(new TreeNode(57, -1, 2.184021884, -1, -1));
        treeNodes.add(new TreeNode(58, -1, 2.620675259, -1, -1));
        treeNodes.add(new TreeNode(59, -1, 3.117483279, -1, -1));
        treeNodes.add(new TreeNode(60, 9, 1.061500073, 61, 62));
        treeNodes.add(new TreeNode(61, -1, 2.434647817, -1, -1));
        treeNodes.add(new TreeNode(62, 7, 2.268412591, 63, 64));
        treeNodes.add(new TreeNode(63, -1, 3.493821301, -1, -1));
        treeNodes.add(new TreeNode(64, -1, 3.038537154, -1, -1));
        treeNodes.add(new TreeNode(65, 2, 0.008333335, 66, 71));
        treeNodes.add(new TreeNode(66, 6, 3.819854737, 67, 70));
        treeNodes.add(new TreeNode(67, 10, 2.56949997, 68, 69));
        treeNodes.add(new TreeNode(68, -1, 3.646489617, -1, -1));
        treeNodes.add(new TreeNode(69, -1, 3.97901875, -1, -1));
        treeNodes.add(new TreeNode(70, -1, 4.011517099, -1, -1));
        treeNodes.add(new TreeNode(71, 3, 0.088888892, 72, 73));
        treeNodes.add(new TreeNode(72, -1, 3.470138095, -1, -1));
        treeNodes.add(new TreeNode(73, 6, 3.181805135, 74, 75));
        treeNodes.add(new TreeNode(74, -1, 3.309841763, -1, -1));
        treeNodes.add(new TreeNode(75, -1, 2.972364001, -1, -1));
        treeNodes.add(new TreeNode(76, 4, 58.500000001, 77, 86));
        treeNodes.add(new TreeNode(77, 12, 4.557516576, 78, 85));
        treeNodes.add(new TreeNode(78, 5, 3.524960042, 79, 82));
        treeNodes.add(new TreeNode(79, 9, 2.707000018, 80, 81));
        treeNodes.add(new TreeNode(80, -1, 3.49935923, -1, -1));
        treeNodes.add(new TreeNode(81, -1, 3.168472768, -1, -1));
        treeNodes.add(new TreeNode(82, 1, 18.000000001, 83, 84));
        treeNodes.add(new TreeNode(83, -1, 3.843218637, -1, -1));
        treeNodes.add(new TreeNode(84, -1, 3.276922011, -1, -1));
        // Leaf 85 is node 77's right child. The path root right, 52 right, 76 left, 77 right ends
        // here after four comparisons, at 4.736333333.
        treeNodes.add(new TreeNode(85, -1, 4.736333333, -1, -1));
        treeNodes.add(new TreeNode(86, 5, 3.302747966, 87, 94));
        treeNodes.add(new TreeNode(87, 10, 1.595999957, 88, 91));
        // Node 88 cuts feature 4 at 157.500000001, the largest feature-4 cut in this table. An
        // integer input of 157 goes left to leaf 89 and 158 goes right to leaf 90.
        treeNodes.add(new TreeNode(88, 4, 157.500000001, 89, 90));
        treeNodes.add(new TreeNode(89, -1, 3.62940177, -1, -1));
        treeNodes.add(new TreeNode(90, -1, 3.185773193, -1, -1));
        treeNodes.add(new TreeNode(91, 1, 4.333333493, 92, 93));
        treeNodes.add(new TreeNode(92, -1, 4.111810613, -1, -1));
        treeNodes.add(new TreeNode(93, -1, 3.468564634, -1, -1));
        treeNodes.add(new TreeNode(94, 8, 4.193089963, 95, 98));
        treeNodes.add(new TreeNode(95, 7, 3.392810346, 96, 97));
        treeNodes.add(new TreeNode(96, -1, 3.871841837, -1, -1));
        treeNodes.add(new TreeNode(97, -1, 4.38519505, -1, -1));
        treeNodes.add(new TreeNode(98, 6, 4.449790956, 99, 100));
        // Leaf 99 holds this table's largest output, 4.834880349. Every traversal of this tree
        // therefore returns a value between 1.242687998 and 4.834880349.
        treeNodes.add(new TreeNode(99, -1, 4.834880349, -1, -1));
        treeNodes.add(new TreeNode(100, -1, 4.312239272, -1, -1));


        // Returns 101 nodes: 50 inner nodes and 51 leaves, because every inner node has exactly
        // two children.
        return treeNodes;
    }
}
