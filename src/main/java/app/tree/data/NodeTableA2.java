/*
 * Builds a fixed binary decision tree of 107 nodes as a new list on each call, laid out in
 * pre-order. Each node's id equals its position in the list. Each split's left child is the entry
 * directly after it, and its right child starts once the whole left subtree has been listed. Split
 * nodes hold a feature index and a threshold. Leaves hold -1 for the feature and both children,
 * and keep their value in the third slot. Nothing is kept between calls, so the returned list
 * belongs to the caller.
 */
package app.tree.data;

import app.tree.TreeNode;
import java.util.ArrayList;
import java.util.List;

// Flattened tree nodes: (id, feature, threshold or leaf value, left child, right child); -1 marks a leaf.
// nodes.size() = 107
public class NodeTableA2 {

    /**
     * Every split here names two children, so the tree is full, with 53 splits and 54 leaves. Each
     * child id is larger than its parent's id and below 107. A walk that starts at entry 0 and
     * follows child ids therefore always ends on a leaf inside the list. The feature indices used
     * range from 1 to 13.
     */
    public List<TreeNode> buildNodes() {
        // Appending in id order keeps each node's id equal to its list index. Inserting, dropping
        // or reordering a line shifts later positions out of step with the child ids that point at
        // them.
        List<TreeNode> nodes = new ArrayList<>();

        // Root split on feature 12. Its left subtree fills entries 1 to 61 (61 nodes), and its
        // right subtree fills entries 62 to 106 (45 nodes). Both counts are odd, as a full binary
        // subtree requires.
        nodes.add(new TreeNode(0,12,4.544535638E0,1,62));
        nodes.add(new TreeNode(1,7,1.722249986E0,2,31));
        nodes.add(new TreeNode(2,6,1.592324973E0,3,18));
        nodes.add(new TreeNode(3,3,5.4688812E-2,4,11));
        nodes.add(new TreeNode(4,8,1.065000058E0,5,8));
        nodes.add(new TreeNode(5,7,1.078409911E0,6,7));
        // First leaf, reached from the root by taking the left child six times (0, 1, 2, 3, 4, 5,
        // 6). Here the third slot is an output value, not a threshold.
        nodes.add(new TreeNode(6,-1,1.973294886E0,-1,-1));
        nodes.add(new TreeNode(7,-1,1.629166667E0,-1,-1));
        nodes.add(new TreeNode(8,13,120.000000001E0,9,10));
        nodes.add(new TreeNode(9,-1,2.496228631E0,-1,-1));
        nodes.add(new TreeNode(10,-1,2.123849436E0,-1,-1));
        nodes.add(new TreeNode(11,5,2.567047597E0,12,15));
        nodes.add(new TreeNode(12,5,2.115449191E0,13,14));
        nodes.add(new TreeNode(13,-1,1.260089901E0,-1,-1));
        nodes.add(new TreeNode(14,-1,1.463474342E0,-1,-1));
        nodes.add(new TreeNode(15,6,1.108667494E0,16,17));
        nodes.add(new TreeNode(16,-1,1.902369091E0,-1,-1));
        nodes.add(new TreeNode(17,-1,1.642367615E0,-1,-1));
        nodes.add(new TreeNode(18,10,1.050499917E0,19,24));
        nodes.add(new TreeNode(19,10,1.04949999E0,20,21));
        nodes.add(new TreeNode(20,-1,2.282374642E0,-1,-1));
        nodes.add(new TreeNode(21,11,4.536216737E0,22,23));
        nodes.add(new TreeNode(22,-1,1.974820053E0,-1,-1));
        nodes.add(new TreeNode(23,-1,1.725389987E0,-1,-1));
        nodes.add(new TreeNode(24,2,5.787309E-3,25,28));
        nodes.add(new TreeNode(25,9,1.423550011E0,26,27));
        nodes.add(new TreeNode(26,-1,2.468973791E0,-1,-1));
        nodes.add(new TreeNode(27,-1,3.079551238E0,-1,-1));
        nodes.add(new TreeNode(28,6,1.611521364E0,29,30));
        nodes.add(new TreeNode(29,-1,2.463625738E0,-1,-1));
        nodes.add(new TreeNode(30,-1,2.045573248E0,-1,-1));
        // Right child of node 1, listed right after node 1's left subtree ends at entry 30. Its
        // own subtree runs to entry 61, the last entry before the root's right child.
        nodes.add(new TreeNode(31,10,1.998899938E0,32,47));
        nodes.add(new TreeNode(32,9,1.083474995E0,33,40));
        nodes.add(new TreeNode(33,5,2.700749875E0,34,37));
        nodes.add(new TreeNode(34,7,2.285500051E0,35,36));
        nodes.add(new TreeNode(35,-1,2.090412873E0,-1,-1));
        nodes.add(new TreeNode(36,-1,2.532938396E0,-1,-1));
        nodes.add(new TreeNode(37,7,2.855186463E0,38,39));
        nodes.add(new TreeNode(38,-1,2.554391046E0,-1,-1));
        nodes.add(new TreeNode(39,-1,3.176910828E0,-1,-1));
        nodes.add(new TreeNode(40,3,3.6073417E-2,41,44));
        nodes.add(new TreeNode(41,5,2.746899606E0,42,43));
        nodes.add(new TreeNode(42,-1,2.70758897E0,-1,-1));
        nodes.add(new TreeNode(43,-1,3.345360682E0,-1,-1));
        nodes.add(new TreeNode(44,7,3.13515997E0,45,46));
        nodes.add(new TreeNode(45,-1,2.437621751E0,-1,-1));
        nodes.add(new TreeNode(46,-1,2.874723129E0,-1,-1));
        nodes.add(new TreeNode(47,2,4.474761E-3,48,55));
        nodes.add(new TreeNode(48,10,2.481999875E0,49,52));
        nodes.add(new TreeNode(49,7,3.071432115E0,50,51));
        nodes.add(new TreeNode(50,-1,3.486691769E0,-1,-1));
        nodes.add(new TreeNode(51,-1,3.875908319E0,-1,-1));
        nodes.add(new TreeNode(52,4,121.500000001E0,53,54));
        nodes.add(new TreeNode(53,-1,3.936773091E0,-1,-1));
        nodes.add(new TreeNode(54,-1,4.446342835E0,-1,-1));
        nodes.add(new TreeNode(55,4,36.500000001E0,56,59));
        nodes.add(new TreeNode(56,10,2.132200004E0,57,58));
        nodes.add(new TreeNode(57,-1,3.201026893E0,-1,-1));
        nodes.add(new TreeNode(58,-1,2.924210584E0,-1,-1));
        nodes.add(new TreeNode(59,10,2.277999879E0,60,61));
        nodes.add(new TreeNode(60,-1,3.007174267E0,-1,-1));
        nodes.add(new TreeNode(61,-1,3.431105978E0,-1,-1));
        // Right child of the root. The subtree that begins here runs through the final entry of
        // the list.
        nodes.add(new TreeNode(62,3,4.7676356E-2,63,86));
        nodes.add(new TreeNode(63,6,2.720596791E0,64,73));
        nodes.add(new TreeNode(64,7,3.535641671E0,65,70));
        nodes.add(new TreeNode(65,5,2.581300021E0,66,69));
        nodes.add(new TreeNode(66,13,118.500000001E0,67,68));
        nodes.add(new TreeNode(67,-1,2.935292452E0,-1,-1));
        nodes.add(new TreeNode(68,-1,2.343472527E0,-1,-1));
        nodes.add(new TreeNode(69,-1,3.415792254E0,-1,-1));
        nodes.add(new TreeNode(70,5,3.314500094E0,71,72));
        nodes.add(new TreeNode(71,-1,3.567982083E0,-1,-1));
        nodes.add(new TreeNode(72,-1,4.007586667E0,-1,-1));
        nodes.add(new TreeNode(73,11,4.557387353E0,74,81));
        nodes.add(new TreeNode(74,5,2.992747546E0,75,78));
        nodes.add(new TreeNode(75,10,2.174700023E0,76,77));
        nodes.add(new TreeNode(76,-1,3.767222668E0,-1,-1));
        nodes.add(new TreeNode(77,-1,4.162312373E0,-1,-1));
        nodes.add(new TreeNode(78,7,3.755736829E0,79,80));
        nodes.add(new TreeNode(79,-1,4.188767348E0,-1,-1));
        nodes.add(new TreeNode(80,-1,4.457605284E0,-1,-1));
        nodes.add(new TreeNode(81,5,4.330725194E0,82,83));
        nodes.add(new TreeNode(82,-1,4.537491071E0,-1,-1));
        nodes.add(new TreeNode(83,8,4.336999894E0,84,85));
        nodes.add(new TreeNode(84,-1,4.754985755E0,-1,-1));
        nodes.add(new TreeNode(85,-1,4.920494207E0,-1,-1));
        // Node 86 and its left child 87 both split on feature 6, first at about 3.089 and then at
        // about 1.338. A feature can recur along one path with a different threshold.
        nodes.add(new TreeNode(86,6,3.089125157E0,87,94));
        nodes.add(new TreeNode(87,6,1.338322044E0,88,89));
        nodes.add(new TreeNode(88,-1,2.268703591E0,-1,-1));
        // Nodes 89 and 91 each have a leaf as their left child (90 and 92), so this branch grows
        // deeper only on its right side.
        nodes.add(new TreeNode(89,3,7.5564974E-2,90,91));
        nodes.add(new TreeNode(90,-1,3.455856834E0,-1,-1));
        nodes.add(new TreeNode(91,3,2.01977403E-1,92,93));
        nodes.add(new TreeNode(92,-1,2.979920625E0,-1,-1));
        nodes.add(new TreeNode(93,-1,2.690366164E0,-1,-1));
        nodes.add(new TreeNode(94,4,20.500000001E0,95,100));
        nodes.add(new TreeNode(95,1,15.33333397E0,96,99));
        nodes.add(new TreeNode(96,4,14.500000001E0,97,98));
        nodes.add(new TreeNode(97,-1,3.363335901E0,-1,-1));
        nodes.add(new TreeNode(98,-1,3.083449235E0,-1,-1));
        nodes.add(new TreeNode(99,-1,2.935033384E0,-1,-1));
        nodes.add(new TreeNode(100,5,3.725923778E0,101,104));
        nodes.add(new TreeNode(101,4,39.500000001E0,102,103));
        nodes.add(new TreeNode(102,-1,3.620657184E0,-1,-1));
        nodes.add(new TreeNode(103,-1,3.415065193E0,-1,-1));
        nodes.add(new TreeNode(104,6,3.911580564E0,105,106));
        nodes.add(new TreeNode(105,-1,3.823561328E0,-1,-1));
        nodes.add(new TreeNode(106,-1,4.0855715E0,-1,-1));
        // The list's size equals the node count, and its last entry, id 106, is a leaf.
        return nodes;
    }
}
