/*
 * Holds one fixed decision tree as a flat list of 103 TreeNode entries, in the layout
 * QualityEstimator.traverseTree walks from position 0. Each entry is (position, feature,
 * threshold, left, right). At an inner node, features[feature] < threshold goes left and every
 * other value goes right. A leaf has feature -1, children -1, and its output in the threshold
 * slot. Entries are in pre-order, so an inner node's left child is the next entry and its right
 * child comes after the whole left subtree. A list position must equal the first argument, because
 * child links are resolved with List.get.
 */
package app.tree.data;

import app.tree.TreeNode;
import java.util.ArrayList;
import java.util.List;

public class TreeTableA {
    /**
     * Builds a new list and new nodes on each call, so changing a returned node with its setters
     * does not affect later calls.
     */
    public List<TreeNode> buildNodes() {
        List<TreeNode> treeNodes = new ArrayList<>();
        // Root: an all-zero features array goes left here (0 < 2.0607), then left at nodes 1, 2, 3
        // and 4. At node 5, features[5] = 0 < 1.5627, so it reaches leaf 6 and the output is
        // 1.571538391.
        treeNodes.add(new TreeNode(0, 10, 2.060699941, 1, 46));
        treeNodes.add(new TreeNode(1, 1, 15.33333397, 2, 31));
        treeNodes.add(new TreeNode(2, 12, 4.543439866, 3, 18));
        treeNodes.add(new TreeNode(3, 5, 2.681250096, 4, 11));
        treeNodes.add(new TreeNode(4, 9, 1.051, 5, 8));
        treeNodes.add(new TreeNode(5, 5, 1.562726737, 6, 7));
        treeNodes.add(new TreeNode(6, -1, 1.571538391, -1, -1));
        treeNodes.add(new TreeNode(7, -1, 2.154570338, -1, -1));
        treeNodes.add(new TreeNode(8, 6, 1.753901125, 9, 10));
        treeNodes.add(new TreeNode(9, -1, 2.154242947, -1, -1));
        treeNodes.add(new TreeNode(10, -1, 2.680051238, -1, -1));
        // Node 11 tests feature 1 again, at 6.333333016, under node 1's cut at 15.33333397. It
        // only sees values below 15.33, so it splits that range further.
        treeNodes.add(new TreeNode(11, 1, 6.333333016, 12, 15));
        treeNodes.add(new TreeNode(12, 5, 4.014936448, 13, 14));
        treeNodes.add(new TreeNode(13, -1, 3.096302293, -1, -1));
        treeNodes.add(new TreeNode(14, -1, 3.845532582, -1, -1));
        treeNodes.add(new TreeNode(15, 10, 1.469300033, 16, 17));
        treeNodes.add(new TreeNode(16, -1, 2.327917986, -1, -1));
        treeNodes.add(new TreeNode(17, -1, 2.778528733, -1, -1));
        treeNodes.add(new TreeNode(18, 6, 3.238526107, 19, 26));
        treeNodes.add(new TreeNode(19, 6, 1.71155119, 20, 23));
        treeNodes.add(new TreeNode(20, 5, 1.727703334, 21, 22));
        treeNodes.add(new TreeNode(21, -1, 2.028081943, -1, -1));
        treeNodes.add(new TreeNode(22, -1, 3.025338076, -1, -1));
        treeNodes.add(new TreeNode(23, 5, 3.387639524, 24, 25));
        treeNodes.add(new TreeNode(24, -1, 3.239949136, -1, -1));
        treeNodes.add(new TreeNode(25, -1, 3.511650829, -1, -1));
        treeNodes.add(new TreeNode(26, 5, 2.644013883, 27, 30));
        treeNodes.add(new TreeNode(27, 7, 4.149492265, 28, 29));
        treeNodes.add(new TreeNode(28, -1, 3.667473419, -1, -1));
        treeNodes.add(new TreeNode(29, -1, 3.801633536, -1, -1));
        treeNodes.add(new TreeNode(30, -1, 3.962632693, -1, -1));
        treeNodes.add(new TreeNode(31, 7, 1.926228763, 32, 41));
        treeNodes.add(new TreeNode(32, 11, 4.468089105, 33, 34));
        treeNodes.add(new TreeNode(33, -1, 2.298062513, -1, -1));
        treeNodes.add(new TreeNode(34, 5, 2.716024877, 35, 38));
        treeNodes.add(new TreeNode(35, 2, 0.033615821, 36, 37));
        treeNodes.add(new TreeNode(36, -1, 1.590749758, -1, -1));
        // Leaf 37 holds this table's smallest output, 1.419463636. Node 35 sends features[2] >=
        // 0.033615821 here instead of to leaf 36 (1.590749758), so on this branch the larger value
        // scores lower.
        treeNodes.add(new TreeNode(37, -1, 1.419463636, -1, -1));
        treeNodes.add(new TreeNode(38, 9, 1.603950025, 39, 40));
        treeNodes.add(new TreeNode(39, -1, 1.778760276, -1, -1));
        treeNodes.add(new TreeNode(40, -1, 2.20937267, -1, -1));
        treeNodes.add(new TreeNode(41, 8, 1.575890065, 42, 45));
        treeNodes.add(new TreeNode(42, 3, 0.139199258, 43, 44));
        treeNodes.add(new TreeNode(43, -1, 2.251935741, -1, -1));
        treeNodes.add(new TreeNode(44, -1, 2.576657322, -1, -1));
        treeNodes.add(new TreeNode(45, -1, 3.117099646, -1, -1));
        // Right subtree of the root, taken when features[10] >= 2.060699941. A value exactly equal
        // to the threshold also lands here, because only a strictly smaller value goes left.
        treeNodes.add(new TreeNode(46, 3, 0.045423501, 47, 76));
        treeNodes.add(new TreeNode(47, 9, 3.178750039, 48, 63));
        treeNodes.add(new TreeNode(48, 5, 2.970409871, 49, 56));
        treeNodes.add(new TreeNode(49, 7, 3.438566686, 50, 53));
        treeNodes.add(new TreeNode(50, 8, 2.197885037, 51, 52));
        treeNodes.add(new TreeNode(51, -1, 3.107206993, -1, -1));
        treeNodes.add(new TreeNode(52, -1, 3.660547841, -1, -1));
        // Feature 4 is cut at 60.500000001 here, so integer inputs of 60 go left and 61 go right.
        // Node 88 cuts it at 28.000000001, where 28 still goes left and 29 goes right.
        treeNodes.add(new TreeNode(53, 4, 60.500000001, 54, 55));
        treeNodes.add(new TreeNode(54, -1, 4.035869707, -1, -1));
        treeNodes.add(new TreeNode(55, -1, 4.361514914, -1, -1));
        treeNodes.add(new TreeNode(56, 10, 2.596899987, 57, 60));
        treeNodes.add(new TreeNode(57, 11, 4.550335885, 58, 59));
        treeNodes.add(new TreeNode(58, -1, 4.139687595, -1, -1));
        treeNodes.add(new TreeNode(59, -1, 3.78119474, -1, -1));
        // Feature 13 is the highest index read anywhere in this table, so the features array needs
        // at least 14 entries. A shorter array throws ArrayIndexOutOfBoundsException once a path
        // reaches here, by root right, 46 left, 47 left, 48 right, 56 right.
        treeNodes.add(new TreeNode(60, 13, 61.500000001, 61, 62));
        treeNodes.add(new TreeNode(61, -1, 4.393355238, -1, -1));
        treeNodes.add(new TreeNode(62, -1, 4.159716856, -1, -1));
        treeNodes.add(new TreeNode(63, 10, 4.271450044, 64, 69));
        treeNodes.add(new TreeNode(64, 3, 0.018055557, 65, 68));
        treeNodes.add(new TreeNode(65, 7, 4.249750138, 66, 67));
        treeNodes.add(new TreeNode(66, -1, 4.650895374, -1, -1));
        treeNodes.add(new TreeNode(67, -1, 4.5004675, -1, -1));
        treeNodes.add(new TreeNode(68, -1, 4.437964188, -1, -1));
        treeNodes.add(new TreeNode(69, 6, 4.407482148, 70, 73));
        treeNodes.add(new TreeNode(70, 10, 4.363500119, 71, 72));
        treeNodes.add(new TreeNode(71, -1, 4.760654361, -1, -1));
        treeNodes.add(new TreeNode(72, -1, 4.882975, -1, -1));
        treeNodes.add(new TreeNode(73, 5, 4.437047006, 74, 75));
        // Leaf 74 holds this table's largest output, 4.96085693. Every traversal of this tree
        // therefore returns a value between 1.419463636 and 4.96085693.
        treeNodes.add(new TreeNode(74, -1, 4.96085693, -1, -1));
        treeNodes.add(new TreeNode(75, -1, 4.938778119, -1, -1));
        treeNodes.add(new TreeNode(76, 6, 3.455100061, 77, 88));
        treeNodes.add(new TreeNode(77, 2, 0.013919926, 78, 81));
        treeNodes.add(new TreeNode(78, 8, 2.338304997, 79, 80));
        treeNodes.add(new TreeNode(79, -1, 3.660639872, -1, -1));
        treeNodes.add(new TreeNode(80, -1, 3.365038886, -1, -1));
        treeNodes.add(new TreeNode(81, 4, 40.500000001, 82, 85));
        treeNodes.add(new TreeNode(82, 5, 3.803004504, 83, 84));
        treeNodes.add(new TreeNode(83, -1, 2.896553026, -1, -1));
        treeNodes.add(new TreeNode(84, -1, 3.122132223, -1, -1));
        treeNodes.add(new TreeNode(85, 4, 49.500000001, 86, 87));
        treeNodes.add(new TreeNode(86, -1, 3.585147059, -1, -1));
        treeNodes.add(new TreeNode(87, -1, 3.210222222, -1, -1));
        // Node 88 and its descendants 81 and 85 above it all test feature 4, so the path from 76
        // can compare that one value at up to three different cuts.
        treeNodes.add(new TreeNode(88, 4, 28.000000001, 89, 96));
        treeNodes.add(new TreeNode(89, 6, 4.037324906, 90, 93));
        treeNodes.add(new TreeNode(90, 10, 3.906199933, 91, 92));
        treeNodes.add(new TreeNode(91, -1, 3.307273902, -1, -1));
        treeNodes.add(new TreeNode(92, -1, 4.175415699, -1, -1));
        treeNodes.add(new TreeNode(93, 5, 4.254494191, 94, 95));
        treeNodes.add(new TreeNode(94, -1, 3.151550445, -1, -1));
        treeNodes.add(new TreeNode(95, -1, 2.885160307, -1, -1));
        treeNodes.add(new TreeNode(96, 9, 3.294549943, 97, 100));
        treeNodes.add(new TreeNode(97, 10, 2.8513999, 98, 99));
        treeNodes.add(new TreeNode(98, -1, 3.316105263, -1, -1));
        treeNodes.add(new TreeNode(99, -1, 3.614244454, -1, -1));
        treeNodes.add(new TreeNode(100, 2, 0.033681073, 101, 102));
        treeNodes.add(new TreeNode(101, -1, 4.045864681, -1, -1));
        treeNodes.add(new TreeNode(102, -1, 3.655772544, -1, -1));
        // Returns 103 nodes: 51 inner nodes and 52 leaves, because every inner node has exactly
        // two children.
        return treeNodes;
    }
}
