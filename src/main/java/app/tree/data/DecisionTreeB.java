/*
 * Returns a second fixed binary decision tree of 109 nodes in the same flat layout: each entry
 * gives an id, a feature index, a number and two child ids. Entries follow depth-first pre-order,
 * so an id matches its list position. Every split node's left child is the next entry and its
 * right child sits after the full left subtree, so a right-child id can be checked by counting.
 * Nothing is read or stored, so each call rebuilds identical values in a new list.
 */
package app.tree.data;

import app.tree.TreeNode;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; the split feature indices used in buildNodes run from 0 to 13, and feature 13
 * appears only at node 45.
 */
public class DecisionTreeB {
    // Builds the nodes of a binary decision tree; leaves have feature -1 and no children (-1, -1)
    public List<TreeNode> buildNodes() {
        // A new list and new nodes are made per call, so the caller may change the returned list
        // freely.
        List<TreeNode> nodes = new ArrayList<TreeNode>();
        // Root: its right child 50 means ids 1 through 49 (49 entries) form its left subtree. Any
        // insertion or removal shifts all later ids and breaks the child ids that point past it.
        nodes.add(new TreeNode(0, 7, 2.642250062, 1, 50));
        nodes.add(new TreeNode(1, 6, 2.107077361, 2, 25));
        nodes.add(new TreeNode(2, 9, 1.06494999, 3, 14));
        // Worked layout: node 3's left child 4 has the leaves 5 and 6, so 3's right child is 7 = 4
        // + 3. Likewise node 2's left subtree is 3 through 13, which puts its right child at 14.
        nodes.add(new TreeNode(3, 10, 1.049950005, 4, 7));
        nodes.add(new TreeNode(4, 12, 4.459683419, 5, 6));
        nodes.add(new TreeNode(5, -1, 2.074478054, -1, -1 ));
        nodes.add(new TreeNode(6, -1, 2.371848585, -1, -1 ));
        nodes.add(new TreeNode(7, 5, 1.661000014, 8, 11));
        nodes.add(new TreeNode(8, 4, 149.000000001, 9, 10));
        nodes.add(new TreeNode(9, -1, 1.351204577, -1, -1 ));
        nodes.add(new TreeNode(10, -1, 1.5, -1, -1 ));
        nodes.add(new TreeNode(11, 1, 11.000000001, 12, 13));
        nodes.add(new TreeNode(12, -1, 2.090259092, -1, -1 ));
        nodes.add(new TreeNode(13, -1, 1.553883486, -1, -1 ));
        nodes.add(new TreeNode(14, 7, 1.655679942, 15, 20));
        nodes.add(new TreeNode(15, 5, 1.597697617, 16, 17));
        nodes.add(new TreeNode(16, -1, 1.69874359, -1, -1 ));
        nodes.add(new TreeNode(17, 3, 0.307142855, 18, 19));
        nodes.add(new TreeNode(18, -1, 2.17210666, -1, -1 ));
        nodes.add(new TreeNode(19, -1, 1.673189675, -1, -1 ));
        nodes.add(new TreeNode(20, 4, 61.000000001, 21, 24));
        nodes.add(new TreeNode(21, 7, 2.054203511, 22, 23));
        nodes.add(new TreeNode(22, -1, 2.295111529, -1, -1 ));
        nodes.add(new TreeNode(23, -1, 2.581076044, -1, -1 ));
        nodes.add(new TreeNode(24, -1, 2.111319508, -1, -1 ));
        // Right child of node 1, whose left subtree is ids 2 through 24, 23 entries in all.
        nodes.add(new TreeNode(25, 9, 1.592499972, 26, 37));
        nodes.add(new TreeNode(26, 0, 1.500000001, 27, 34));
        nodes.add(new TreeNode(27, 10, 1.059999944, 28, 31));
        nodes.add(new TreeNode(28, 9, 1.048500062, 29, 30));
        nodes.add(new TreeNode(29, -1, 2.642093502, -1, -1 ));
        nodes.add(new TreeNode(30, -1, 2.240930625, -1, -1 ));
        nodes.add(new TreeNode(31, 10, 1.331399919, 32, 33));
        nodes.add(new TreeNode(32, -1, 2.982268369, -1, -1 ));
        nodes.add(new TreeNode(33, -1, 2.57886276, -1, -1 ));
        nodes.add(new TreeNode(34, 2, 0.025000003, 35, 36));
        nodes.add(new TreeNode(35, -1, 2.26730319, -1, -1 ));
        nodes.add(new TreeNode(36, -1, 1.853458038, -1, -1 ));
        // Uses the same feature and number as node 64 further down, so a test can recur in
        // separate branches of the tree.
        nodes.add(new TreeNode(37, 2, 0.004505626, 38, 45));
        nodes.add(new TreeNode(38, 10, 1.996000052, 39, 42));
        nodes.add(new TreeNode(39, 10, 1.691750051, 40, 41));
        nodes.add(new TreeNode(40, -1, 3.442894997, -1, -1 ));
        nodes.add(new TreeNode(41, -1, 3.080066718, -1, -1 ));
        nodes.add(new TreeNode(42, 7, 2.339515925, 43, 44));
        nodes.add(new TreeNode(43, -1, 3.513032373, -1, -1 ));
        nodes.add(new TreeNode(44, -1, 3.701402666, -1, -1 ));
        nodes.add(new TreeNode(45, 13, 59.500000001, 46, 47));
        nodes.add(new TreeNode(46, -1, 3.033069002, -1, -1 ));
        nodes.add(new TreeNode(47, 12, 4.538849832, 48, 49));
        nodes.add(new TreeNode(48, -1, 2.293213225, -1, -1 ));
        nodes.add(new TreeNode(49, -1, 2.634411227, -1, -1 ));
        // The root's right subtree begins here and runs to the final entry, 108, for 59 nodes.
        nodes.add(new TreeNode(50, 6, 3.293268205, 51, 80));
        nodes.add(new TreeNode(51, 3, 0.070009419, 52, 67));
        nodes.add(new TreeNode(52, 11, 4.530500413, 53, 60));
        nodes.add(new TreeNode(53, 7, 3.342954637, 54, 57));
        nodes.add(new TreeNode(54, 5, 2.700749875, 55, 56));
        nodes.add(new TreeNode(55, -1, 2.64420847, -1, -1 ));
        nodes.add(new TreeNode(56, -1, 3.183293862, -1, -1 ));
        nodes.add(new TreeNode(57, 9, 1.171824933, 58, 59));
        nodes.add(new TreeNode(58, -1, 3.287001795, -1, -1 ));
        nodes.add(new TreeNode(59, -1, 3.59557608, -1, -1 ));
        nodes.add(new TreeNode(60, 10, 1.967099906, 61, 64));
        nodes.add(new TreeNode(61, 10, 1.564499975, 62, 63));
        nodes.add(new TreeNode(62, -1, 2.924912643, -1, -1 ));
        nodes.add(new TreeNode(63, -1, 3.491230361, -1, -1 ));
        nodes.add(new TreeNode(64, 2, 0.004505626, 65, 66));
        nodes.add(new TreeNode(65, -1, 4.080312, -1, -1 ));
        nodes.add(new TreeNode(66, -1, 3.458654371, -1, -1 ));
        nodes.add(new TreeNode(67, 6, 1.596300007, 68, 73));
        nodes.add(new TreeNode(68, 3, 0.209745766, 69, 72));
        nodes.add(new TreeNode(69, 7, 3.03086567, 70, 71));
        nodes.add(new TreeNode(70, -1, 2.570842357, -1, -1 ));
        nodes.add(new TreeNode(71, -1, 2.820503401, -1, -1 ));
        nodes.add(new TreeNode(72, -1, 2.298184437, -1, -1 ));
        nodes.add(new TreeNode(73, 1, 17.000000001, 74, 77));
        nodes.add(new TreeNode(74, 10, 2.133999826, 75, 76));
        nodes.add(new TreeNode(75, -1, 2.974056912, -1, -1 ));
        nodes.add(new TreeNode(76, -1, 3.276331353, -1, -1 ));
        nodes.add(new TreeNode(77, 6, 2.51142645, 78, 79));
        nodes.add(new TreeNode(78, -1, 2.465376215, -1, -1 ));
        nodes.add(new TreeNode(79, -1, 2.939910654, -1, -1 ));
        nodes.add(new TreeNode(80, 1, 2.500000001, 81, 96));
        nodes.add(new TreeNode(81, 9, 2.180500032, 82, 89));
        nodes.add(new TreeNode(82, 5, 3.040970326, 83, 86));
        nodes.add(new TreeNode(83, 7, 4.011830331, 84, 85));
        nodes.add(new TreeNode(84, -1, 3.643663875, -1, -1 ));
        nodes.add(new TreeNode(85, -1, 4.070610345, -1, -1 ));
        nodes.add(new TreeNode(86, 6, 3.888599874, 87, 88));
        nodes.add(new TreeNode(87, -1, 3.961925857, -1, -1 ));
        nodes.add(new TreeNode(88, -1, 4.634185673, -1, -1 ));
        nodes.add(new TreeNode(89, 10, 4.231900216, 90, 93));
        nodes.add(new TreeNode(90, 12, 4.544033052, 91, 92));
        nodes.add(new TreeNode(91, -1, 4.229243745, -1, -1 ));
        nodes.add(new TreeNode(92, -1, 4.434910624, -1, -1 ));
        nodes.add(new TreeNode(93, 7, 4.400650025, 94, 95));
        nodes.add(new TreeNode(94, -1, 4.799974455, -1, -1 ));
        nodes.add(new TreeNode(95, -1, 4.94390594, -1, -1 ));
        // Worked layout: node 97's left child 98 has the leaves 99 and 100, and its right child
        // 101 is a leaf, so 97's subtree spans 97 through 101. That places 96's right child at 102
        // = 97 + 5.
        nodes.add(new TreeNode(96, 4, 28.500000001, 97, 102));
        nodes.add(new TreeNode(97, 2, 0.033615821, 98, 101));
        nodes.add(new TreeNode(98, 5, 4.254494191, 99, 100));
        nodes.add(new TreeNode(99, -1, 3.136116639, -1, -1 ));
        nodes.add(new TreeNode(100, -1, 2.920438776, -1, -1 ));
        nodes.add(new TreeNode(101, -1, 3.838873488, -1, -1 ));
        nodes.add(new TreeNode(102, 8, 3.528450013, 103, 106));
        nodes.add(new TreeNode(103, 4, 115.500000001, 104, 105));
        nodes.add(new TreeNode(104, -1, 3.485583593, -1, -1 ));
        nodes.add(new TreeNode(105, -1, 3.826174563, -1, -1 ));
        // The last split node; its two leaf children, 107 and 108, are the final entries of the
        // list.
        nodes.add(new TreeNode(106, 2, 0.016807911, 107, 108));
        nodes.add(new TreeNode(107, -1, 3.94799688, -1, -1 ));
        nodes.add(new TreeNode(108, -1, 3.789343341, -1, -1 ));
        // The list holds 109 entries: 54 split nodes and 55 leaves, since every split node names
        // exactly two children.
        return nodes;
    }
}
