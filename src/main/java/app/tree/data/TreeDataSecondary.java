/*
 * Builds a second fixed binary tree, 99 TreeNode objects in a flat list laid out in preorder,
 * where each node's list position equals its first constructor argument. Internal nodes give a
 * small non-negative integer, a double, and the list indices of two children. Leaves give -1 for
 * the integer and both children and keep only the double. Every internal node has two children, so
 * 49 internal nodes and 50 leaves form a full tree rooted at index 0, and following child indices
 * with get on the returned list walks it from root to leaf.
 */
package app.tree.data;

import app.tree.TreeNode;
import java.util.ArrayList;
import java.util.List;

/**
 * Stateless; each buildNodes call returns a new list holding new nodes, so changes a caller makes
 * stay local to that list.
 */
public class TreeDataSecondary {
    /**
     * The same preorder rule holds: left child is always the next index and the right child
     * follows the end of the left subtree, so an edit to the shape means renumbering every later
     * node and every reference to it.
     */
    public List<TreeNode> buildNodes() {
        List<TreeNode> nodes = new ArrayList<>();
        // Same second and third arguments as node 27 of TreeDataPrimary, but the subtree below
        // differs. Children 1 and 54 give a left subtree of 1 to 53 and a right one of 54 to 98.
        nodes.add(new TreeNode(0, 10, 1.998899938, 1, 54));
        // Right child 31 means the left subtree rooted at 2 covers indices 2 to 30, and the right
        // one covers 31 to 53.
        nodes.add(new TreeNode(1, 7, 2.642250062, 2, 31));
        nodes.add(new TreeNode(2, 7, 1.354536296, 3, 18));
        nodes.add(new TreeNode(3, 2, 0.004459964, 4, 11));
        nodes.add(new TreeNode(4, 5, 2.359910012, 5, 8));
        // Lowest internal node of the chain 0 to 5; its leaves 6 and 7 come at once, and index 8
        // is the right child of node 4.
        nodes.add(new TreeNode(5, 4, 59.500000001, 6, 7));
        nodes.add(new TreeNode(6, -1, 1.368190476, -1, -1));
        nodes.add(new TreeNode(7, -1, 1.816151515, -1, -1));
        nodes.add(new TreeNode(8, 11, 4.516866685, 9, 10));
        nodes.add(new TreeNode(9, -1, 2.445038412, -1, -1));
        nodes.add(new TreeNode(10, -1, 2.338754772, -1, -1));
        nodes.add(new TreeNode(11, 8, 1.058889986, 12, 15));
        nodes.add(new TreeNode(12, 4, 126.500000001, 13, 14));
        nodes.add(new TreeNode(13, -1, 1.398915979, -1, -1));
        nodes.add(new TreeNode(14, -1, 1.706856524, -1, -1));
        nodes.add(new TreeNode(15, 11, 4.500458718, 16, 17));
        nodes.add(new TreeNode(16, -1, 1.614478461, -1, -1));
        nodes.add(new TreeNode(17, -1, 1.9498114, -1, -1));
        // Right child of node 2 with subtree 18 to 30; its left child 19 has a leaf 23 as its
        // right child, right after leaves 21 and 22 under node 20.
        nodes.add(new TreeNode(18, 6, 2.387752057, 19, 24));
        nodes.add(new TreeNode(19, 8, 1.722530008, 20, 23));
        nodes.add(new TreeNode(20, 2, 0.028642717, 21, 22));
        nodes.add(new TreeNode(21, -1, 2.24866656, -1, -1));
        nodes.add(new TreeNode(22, -1, 1.892464645, -1, -1));
        nodes.add(new TreeNode(23, -1, 2.754384248, -1, -1));
        nodes.add(new TreeNode(24, 1, 10.33333397, 25, 28));
        nodes.add(new TreeNode(25, 11, 4.548221589, 26, 27));
        nodes.add(new TreeNode(26, -1, 2.768943232, -1, -1));
        nodes.add(new TreeNode(27, -1, 3.275513179, -1, -1));
        nodes.add(new TreeNode(28, 9, 1.636975051, 29, 30));
        nodes.add(new TreeNode(29, -1, 1.987271232, -1, -1));
        nodes.add(new TreeNode(30, -1, 2.666558404, -1, -1));
        // Right child of node 1: left subtree 32 to 44, right subtree rooted at 45 running to 53.
        nodes.add(new TreeNode(31, 12, 4.552234651, 32, 45));
        nodes.add(new TreeNode(32, 10, 1.170400024, 33, 38));
        nodes.add(new TreeNode(33, 13, 59.500000001, 34, 35));
        nodes.add(new TreeNode(34, -1, 3.314812468, -1, -1));
        nodes.add(new TreeNode(35, 11, 4.48685074, 36, 37));
        nodes.add(new TreeNode(36, -1, 2.403350943, -1, -1));
        nodes.add(new TreeNode(37, -1, 2.865688353, -1, -1));
        nodes.add(new TreeNode(38, 5, 3.026750089, 39, 42));
        nodes.add(new TreeNode(39, 6, 2.94914198, 40, 41));
        nodes.add(new TreeNode(40, -1, 2.899409257, -1, -1));
        nodes.add(new TreeNode(41, -1, 3.444379515, -1, -1));
        nodes.add(new TreeNode(42, 5, 3.528045655, 43, 44));
        nodes.add(new TreeNode(43, -1, 3.346327457, -1, -1));
        nodes.add(new TreeNode(44, -1, 3.658111161, -1, -1));
        // Right child 53 is a single leaf, so node 45's left subtree is 46 to 52 and leaf 53 ends
        // node 1's whole subtree.
        nodes.add(new TreeNode(45, 10, 1.814000011, 46, 53));
        nodes.add(new TreeNode(46, 5, 1.471825005, 47, 50));
        nodes.add(new TreeNode(47, 13, 172.500000001, 48, 49));
        nodes.add(new TreeNode(48, -1, 3.627921507, -1, -1));
        nodes.add(new TreeNode(49, -1, 3.138234795, -1, -1));
        nodes.add(new TreeNode(50, 2, 0.007007577, 51, 52));
        nodes.add(new TreeNode(51, -1, 3.769441334, -1, -1));
        nodes.add(new TreeNode(52, -1, 3.382664944, -1, -1));
        nodes.add(new TreeNode(53, -1, 3.101062965, -1, -1));
        // Right child of the root: left subtree 55 to 77 and right subtree 78 to 98.
        nodes.add(new TreeNode(54, 2, 0.003300906, 55, 78));
        nodes.add(new TreeNode(55, 7, 3.354249955, 56, 65));
        // Lopsided node: the left child 57 is a leaf, and the right child 58 heads the subtree 58
        // to 64.
        nodes.add(new TreeNode(56, 7, 2.305587293, 57, 58));
        nodes.add(new TreeNode(57, -1, 3.345159276, -1, -1));
        nodes.add(new TreeNode(58, 5, 2.943708421, 59, 62));
        nodes.add(new TreeNode(59, 6, 3.469581605, 60, 61));
        nodes.add(new TreeNode(60, -1, 3.739795613, -1, -1));
        nodes.add(new TreeNode(61, -1, 3.449957563, -1, -1));
        nodes.add(new TreeNode(62, 11, 4.532440663, 63, 64));
        nodes.add(new TreeNode(63, -1, 4.2018033, -1, -1));
        nodes.add(new TreeNode(64, -1, 3.834527075, -1, -1));
        nodes.add(new TreeNode(65, 8, 3.885179997, 66, 71));
        nodes.add(new TreeNode(66, 10, 2.146500112, 67, 68));
        nodes.add(new TreeNode(67, -1, 3.750567892, -1, -1));
        nodes.add(new TreeNode(68, 5, 4.12961197, 69, 70));
        nodes.add(new TreeNode(69, -1, 4.30996573, -1, -1));
        nodes.add(new TreeNode(70, -1, 4.491796836, -1, -1));
        nodes.add(new TreeNode(71, 6, 4.358986856, 72, 75));
        nodes.add(new TreeNode(72, 8, 4.26249981, 73, 74));
        nodes.add(new TreeNode(73, -1, 4.678767434, -1, -1));
        nodes.add(new TreeNode(74, -1, 4.501758455, -1, -1));
        nodes.add(new TreeNode(75, 5, 4.437047006, 76, 77));
        nodes.add(new TreeNode(76, -1, 4.900689401, -1, -1));
        nodes.add(new TreeNode(77, -1, 4.774641454, -1, -1));
        // Children 79 and 90 split this subtree into 79 to 89 and 90 to 98.
        nodes.add(new TreeNode(78, 9, 3.278349877, 79, 90));
        nodes.add(new TreeNode(79, 3, 0.055175037, 80, 83));
        nodes.add(new TreeNode(80, 6, 3.346300365, 81, 82));
        nodes.add(new TreeNode(81, -1, 3.891294159, -1, -1));
        nodes.add(new TreeNode(82, -1, 3.492229512, -1, -1));
        nodes.add(new TreeNode(83, 7, 3.167004586, 84, 87));
        nodes.add(new TreeNode(84, 4, 15.000000001, 85, 86));
        nodes.add(new TreeNode(85, -1, 2.383909471, -1, -1));
        nodes.add(new TreeNode(86, -1, 3.082166358, -1, -1));
        nodes.add(new TreeNode(87, 4, 33.500000001, 88, 89));
        nodes.add(new TreeNode(88, -1, 3.107683333, -1, -1));
        nodes.add(new TreeNode(89, -1, 3.395830784, -1, -1));
        // Left child 91 spans 91 to 97, and right child 98 is a leaf.
        nodes.add(new TreeNode(90, 11, 4.556499959, 91, 98));
        nodes.add(new TreeNode(91, 4, 27.500000001, 92, 95));
        nodes.add(new TreeNode(92, 4, 10.500000001, 93, 94));
        nodes.add(new TreeNode(93, -1, 3.306573093, -1, -1));
        nodes.add(new TreeNode(94, -1, 2.917925981, -1, -1));
        nodes.add(new TreeNode(95, 5, 3.651607276, 96, 97));
        nodes.add(new TreeNode(96, -1, 3.612512158, -1, -1));
        nodes.add(new TreeNode(97, -1, 3.935516894, -1, -1));
        // Last node: a leaf that closes the subtrees of 90, 78 and 54 and the tree itself.
        nodes.add(new TreeNode(98, -1, 4.422738576, -1, -1));
        // Returns 99 nodes; the largest child index used is 98, size minus one, so every child
        // index lies within the list.
        return nodes;
    }
}
