/*
 * Builds a fixed binary tree of 101 TreeNode objects as a flat list, in preorder, so each node's
 * position in the list equals its first constructor argument. Internal nodes pass a small
 * non-negative integer as the second argument, a double as the third, and the list indices of
 * their two children as the last two. Leaves pass -1 in the second, fourth and fifth places and
 * keep only the double. Every internal node has both children, so the 50 internal nodes and 51
 * leaves form a full tree rooted at index 0, and a child index can be used directly with get on
 * the returned list.
 */
package app.tree.data;

import app.tree.TreeNode;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; each buildNodes call creates a new list and new TreeNode objects, so a caller
 * can change its result without affecting later calls.
 */
public class TreeDataPrimary {
    /**
     * Order rule the data keeps: an internal node's left child is always the next index, and its
     * right child starts just after the left subtree ends, so inserting or removing a node shifts
     * every later index and every child reference to it.
     */
    public List<TreeNode> buildNodes() {
        List<TreeNode> nodes = new ArrayList<>();
        // Root: children 1 and 54 split the rest, so indices 1 to 53 form its left subtree and 54
        // to 100 its right.
        nodes.add(new TreeNode(0, 7, 3.05022502, 1, 54));
        // Right child 27 means node 1's left subtree, rooted at 2, covers indices 2 to 26.
        nodes.add(new TreeNode(1, 6, 1.865702869, 2, 27));
        nodes.add(new TreeNode(2, 5, 2.785767795, 3, 18));
        nodes.add(new TreeNode(3, 3, 0.181519956, 4, 11));
        nodes.add(new TreeNode(4, 5, 1.591564537, 5, 8));
        nodes.add(new TreeNode(5, 7, 1.978030206, 6, 7));
        // First leaf, at the bottom of the chain 0, 1, 2, 3, 4, 5; its sibling leaf 7 follows at
        // once, as the preorder rule requires.
        nodes.add(new TreeNode(6, -1, 1.553930218, -1, -1));
        nodes.add(new TreeNode(7, -1, 2.123670067, -1, -1));
        nodes.add(new TreeNode(8, 11, 4.175657273, 9, 10));
        nodes.add(new TreeNode(9, -1, 1.755247346, -1, -1));
        nodes.add(new TreeNode(10, -1, 2.254710497, -1, -1));
        nodes.add(new TreeNode(11, 10, 1.055150033, 12, 15));
        nodes.add(new TreeNode(12, 5, 2.223637582, 13, 14));
        nodes.add(new TreeNode(13, -1, 1.289196183, -1, -1));
        nodes.add(new TreeNode(14, -1, 1.413082101, -1, -1));
        nodes.add(new TreeNode(15, 9, 1.591500045, 16, 17));
        nodes.add(new TreeNode(16, -1, 1.691709756, -1, -1));
        nodes.add(new TreeNode(17, -1, 1.349214544, -1, -1));
        // Right child of node 2: its own right child 24 has leaves 25 and 26, so index 27 is the
        // first one outside node 2's subtree.
        nodes.add(new TreeNode(18, 7, 1.765450002, 19, 24));
        nodes.add(new TreeNode(19, 11, 4.470465661, 20, 21));
        nodes.add(new TreeNode(20, -1, 2.323459101, -1, -1));
        nodes.add(new TreeNode(21, 5, 2.969449998, 22, 23));
        nodes.add(new TreeNode(22, -1, 1.818602743, -1, -1));
        nodes.add(new TreeNode(23, -1, 2.122295031, -1, -1));
        nodes.add(new TreeNode(24, 10, 1.125900031, 25, 26));
        nodes.add(new TreeNode(25, -1, 2.80123134, -1, -1));
        nodes.add(new TreeNode(26, -1, 3.224945691, -1, -1));
        // Right child of node 1; its right child 43 heads a subtree that ends at leaf 53, the last
        // index before the root's right child 54.
        nodes.add(new TreeNode(27, 10, 1.998899938, 28, 43));
        nodes.add(new TreeNode(28, 5, 2.482384683, 29, 36));
        nodes.add(new TreeNode(29, 8, 1.051, 30, 33));
        nodes.add(new TreeNode(30, 6, 2.132750035, 31, 32));
        nodes.add(new TreeNode(31, -1, 1.66137679, -1, -1));
        nodes.add(new TreeNode(32, -1, 2.174752511, -1, -1));
        nodes.add(new TreeNode(33, 7, 1.736469031, 34, 35));
        nodes.add(new TreeNode(34, -1, 2.238137677, -1, -1));
        nodes.add(new TreeNode(35, -1, 2.675342853, -1, -1));
        nodes.add(new TreeNode(36, 3, 0.054533632, 37, 40));
        nodes.add(new TreeNode(37, 5, 3.912626506, 38, 39));
        nodes.add(new TreeNode(38, -1, 2.896891377, -1, -1));
        nodes.add(new TreeNode(39, -1, 3.473514051, -1, -1));
        nodes.add(new TreeNode(40, 12, 4.487133027, 41, 42));
        nodes.add(new TreeNode(41, -1, 2.130401429, -1, -1));
        nodes.add(new TreeNode(42, -1, 2.87153621, -1, -1));
        // Node 68 has the same second and third arguments as this node but different children, so
        // equal values do not mean equal subtrees.
        nodes.add(new TreeNode(43, 0, 0.500000001, 44, 49));
        nodes.add(new TreeNode(44, 7, 2.305828572, 45, 46));
        nodes.add(new TreeNode(45, -1, 3.190151927, -1, -1));
        nodes.add(new TreeNode(46, 11, 4.536659242, 47, 48));
        nodes.add(new TreeNode(47, -1, 4.106146175, -1, -1));
        nodes.add(new TreeNode(48, -1, 3.699628182, -1, -1));
        nodes.add(new TreeNode(49, 12, 4.538415433, 50, 51));
        nodes.add(new TreeNode(50, -1, 3.178508393, -1, -1));
        nodes.add(new TreeNode(51, 3, 0.140277774, 52, 53));
        nodes.add(new TreeNode(52, -1, 2.85156633, -1, -1));
        nodes.add(new TreeNode(53, -1, 3.030500436, -1, -1));
        // Right child of the root: its left subtree spans 55 to 85 and its right, rooted at 86,
        // spans 86 to 100.
        nodes.add(new TreeNode(54, 12, 4.558449269, 55, 86));
        nodes.add(new TreeNode(55, 8, 1.614444972, 56, 71));
        nodes.add(new TreeNode(56, 7, 3.60330248, 57, 64));
        nodes.add(new TreeNode(57, 2, 0.010044743, 58, 61));
        nodes.add(new TreeNode(58, 7, 3.52584839, 59, 60));
        nodes.add(new TreeNode(59, -1, 3.025910246, -1, -1));
        nodes.add(new TreeNode(60, -1, 3.624275947, -1, -1));
        // The double of an internal node is not limited to the range the leaves use, here
        // 14.500000001, and node 65 has 121.000000001.
        nodes.add(new TreeNode(61, 1, 14.500000001, 62, 63));
        nodes.add(new TreeNode(62, -1, 3.063276265, -1, -1));
        nodes.add(new TreeNode(63, -1, 2.453484308, -1, -1));
        nodes.add(new TreeNode(64, 6, 3.964632035, 65, 68));
        nodes.add(new TreeNode(65, 13, 121.000000001, 66, 67));
        nodes.add(new TreeNode(66, -1, 3.401358828, -1, -1));
        nodes.add(new TreeNode(67, -1, 3.683005179, -1, -1));
        nodes.add(new TreeNode(68, 0, 0.500000001, 69, 70));
        nodes.add(new TreeNode(69, -1, 4.168292462, -1, -1));
        nodes.add(new TreeNode(70, -1, 3.6270775, -1, -1));
        nodes.add(new TreeNode(71, 3, 0.045510666, 72, 79));
        nodes.add(new TreeNode(72, 5, 3.236694814, 73, 76));
        nodes.add(new TreeNode(73, 10, 1.975199939, 74, 75));
        nodes.add(new TreeNode(74, -1, 3.627395376, -1, -1));
        nodes.add(new TreeNode(75, -1, 3.9747434, -1, -1));
        nodes.add(new TreeNode(76, 12, 4.512649537, 77, 78));
        nodes.add(new TreeNode(77, -1, 3.846229624, -1, -1));
        nodes.add(new TreeNode(78, -1, 4.392798537, -1, -1));
        nodes.add(new TreeNode(79, 6, 3.465065242, 80, 83));
        nodes.add(new TreeNode(80, 7, 3.78628111, 81, 82));
        nodes.add(new TreeNode(81, -1, 3.218747051, -1, -1));
        nodes.add(new TreeNode(82, -1, 3.629039785, -1, -1));
        nodes.add(new TreeNode(83, 13, 60.500000001, 84, 85));
        nodes.add(new TreeNode(84, -1, 3.60068187, -1, -1));
        nodes.add(new TreeNode(85, -1, 3.886435313, -1, -1));
        nodes.add(new TreeNode(86, 4, 97.000000001, 87, 96));
        nodes.add(new TreeNode(87, 1, 13.500000001, 88, 95));
        nodes.add(new TreeNode(88, 10, 4.19639969, 89, 92));
        nodes.add(new TreeNode(89, 8, 2.825500012, 90, 91));
        nodes.add(new TreeNode(90, -1, 4.229222222, -1, -1));
        nodes.add(new TreeNode(91, -1, 4.499894038, -1, -1));
        nodes.add(new TreeNode(92, 6, 4.3889246, 93, 94));
        nodes.add(new TreeNode(93, -1, 4.722407843, -1, -1));
        nodes.add(new TreeNode(94, -1, 4.908406667, -1, -1));
        // Leaf that is the right child of node 87, so node 87's left subtree is exactly 88 to 94.
        nodes.add(new TreeNode(95, -1, 4.193258033, -1, -1));
        nodes.add(new TreeNode(96, 5, 4.413442613, 97, 98));
        nodes.add(new TreeNode(97, -1, 4.834100529, -1, -1));
        // Leaves 99 and 100 under this node close the subtrees of 96, 86 and 54 and the whole
        // tree.
        nodes.add(new TreeNode(98, 6, 4.44753647, 99, 100));
        nodes.add(new TreeNode(99, -1, 4.927770532, -1, -1));
        nodes.add(new TreeNode(100, -1, 4.961017662, -1, -1));
        // Returns 101 nodes; the largest child index used, 100, is size minus one, so each child
        // index points inside the list.
        return nodes;
    }
}
