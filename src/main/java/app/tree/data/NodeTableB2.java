/*
 * Builds a fixed binary decision tree of 103 nodes as a new list on each call, stored in pre-order
 * so that each node's id matches its list index. A split's left child is the next entry, and its
 * right child follows the end of that left subtree. Split nodes carry a feature index and a
 * threshold. Leaves carry -1 in the feature and child slots and a value in the third slot. Each
 * call returns its own list.
 */
package app.tree.data;

import app.tree.TreeNode;
import java.util.ArrayList;
import java.util.List;

// Flattened tree nodes: (id, feature, threshold or leaf value, left child, right child); -1 marks a leaf.
public class NodeTableB2 {

    /**
     * Every split names two children, giving a full tree of 51 splits and 52 leaves. Child ids
     * always exceed the parent id and stay below 103, so following them from entry 0 always ends
     * on a leaf in the list. Feature indices here span 0 to 13.
     */
    public List<TreeNode> buildNodes() {
        List<TreeNode> nodes = new ArrayList<>();

        // Root split on feature 7. Its left subtree occupies entries 1 to 57 (57 nodes), and its
        // right subtree occupies entries 58 to 102 (45 nodes).
        nodes.add(new TreeNode(0,7,3.062323571E0,1,58));
        nodes.add(new TreeNode(1,6,2.098062516E0,2,29));
        nodes.add(new TreeNode(2,12,4.506183148E0,3,18));
        nodes.add(new TreeNode(3,7,1.3776016250E0,4,11));
        nodes.add(new TreeNode(4,5,2.272887469E0,5,8));
        nodes.add(new TreeNode(5,9,1.049000026E0,6,7));
        // First leaf, reached from the root by taking the left child six times (0 through 6).
        nodes.add(new TreeNode(6,-1,1.581860408E0,-1,-1));
        nodes.add(new TreeNode(7,-1,1.388302424E0,-1,-1));
        nodes.add(new TreeNode(8,0,1.500000001E0,9,10));
        nodes.add(new TreeNode(9,-1,2.322297281E0,-1,-1));
        nodes.add(new TreeNode(10,-1,1.605455844E0,-1,-1));
        nodes.add(new TreeNode(11,5,3.057087422E0,12,15));
        nodes.add(new TreeNode(12,3,1.83333338E-1,13,14));
        nodes.add(new TreeNode(13,-1,2.199619953E0,-1,-1));
        nodes.add(new TreeNode(14,-1,1.710670483E0,-1,-1));
        nodes.add(new TreeNode(15,4,49.500000001E0,16,17));
        nodes.add(new TreeNode(16,-1,2.487573550E0,-1,-1));
        nodes.add(new TreeNode(17,-1,2.910204618E0,-1,-1));
        nodes.add(new TreeNode(18,5,2.785767795E0,19,24));
        // Node 19's right child, id 23, is a leaf. It sits just past node 20's three-entry subtree
        // (20, 21, 22).
        nodes.add(new TreeNode(19,13,179.500000001E0,20,23));
        nodes.add(new TreeNode(20,12,4.544157029E0,21,22));
        nodes.add(new TreeNode(21,-1,2.446848281E0,-1,-1));
        nodes.add(new TreeNode(22,-1,2.897646421E0,-1,-1));
        nodes.add(new TreeNode(23,-1,1.746424791E0,-1,-1));
        // Node 24's left child, 25, is a leaf, so its right child 26 follows immediately at the
        // next position.
        nodes.add(new TreeNode(24,5,2.9404521E0,25,26));
        nodes.add(new TreeNode(25,-1,3.306166667E0,-1,-1));
        nodes.add(new TreeNode(26,7,2.60236025E0,27,28));
        nodes.add(new TreeNode(27,-1,2.426164801E0,-1,-1));
        nodes.add(new TreeNode(28,-1,2.852449737E0,-1,-1));
        nodes.add(new TreeNode(29,8,1.981999994E0,30,45));
        nodes.add(new TreeNode(30,2,1.3983052E-2,31,38));
        nodes.add(new TreeNode(31,8,1.053849937E0,32,35));
        nodes.add(new TreeNode(32,11,4.548962594E0,33,34));
        nodes.add(new TreeNode(33,-1,2.297902192E0,-1,-1));
        nodes.add(new TreeNode(34,-1,2.756592751E0,-1,-1));
        nodes.add(new TreeNode(35,11,4.503016473E0,36,37));
        nodes.add(new TreeNode(36,-1,2.614751207E0,-1,-1));
        nodes.add(new TreeNode(37,-1,2.994583757E0,-1,-1));
        nodes.add(new TreeNode(38,10,1.742300035E0,39,42));
        nodes.add(new TreeNode(39,9,1.577300073E0,40,41));
        nodes.add(new TreeNode(40,-1,1.918825619E0,-1,-1));
        nodes.add(new TreeNode(41,-1,1.738961538E0,-1,-1));
        nodes.add(new TreeNode(42,11,4.546522618E0,43,44));
        nodes.add(new TreeNode(43,-1,2.323387097E0,-1,-1));
        nodes.add(new TreeNode(44,-1,3.016705094E0,-1,-1));
        // Node 45 splits on feature 4. Its left subtree spans 46 to 50, and its right subtree
        // spans 51 to 57.
        nodes.add(new TreeNode(45,4,58.000000001E0,46,51));
        nodes.add(new TreeNode(46,7,2.927100183E0,47,50));
        nodes.add(new TreeNode(47,2,1.7456614E-2,48,49));
        nodes.add(new TreeNode(48,-1,3.416976331E0,-1,-1));
        nodes.add(new TreeNode(49,-1,2.994751144E0,-1,-1));
        // Leaf 50 is the right child of node 46 and follows node 47's subtree (47, 48, 49).
        nodes.add(new TreeNode(50,-1,2.587314438E0,-1,-1));
        nodes.add(new TreeNode(51,9,2.290500165E0,52,55));
        nodes.add(new TreeNode(52,6,3.281169892E0,53,54));
        nodes.add(new TreeNode(53,-1,3.420148713E0,-1,-1));
        nodes.add(new TreeNode(54,-1,3.69691195E0,-1,-1));
        nodes.add(new TreeNode(55,8,2.50244999E0,56,57));
        nodes.add(new TreeNode(56,-1,4.247461772E0,-1,-1));
        nodes.add(new TreeNode(57,-1,3.734279526E0,-1,-1));
        // Right child of the root. The subtree that starts here covers every remaining entry
        // through 102.
        nodes.add(new TreeNode(58,11,4.554833413E0,59,88));
        nodes.add(new TreeNode(59,10,1.599499942E0,60,73));
        nodes.add(new TreeNode(60,6,2.855700971E0,61,68));
        nodes.add(new TreeNode(61,10,1.051249982E0,62,65));
        nodes.add(new TreeNode(62,13,119.000000001E0,63,64));
        nodes.add(new TreeNode(63,-1,2.527401028E0,-1,-1));
        nodes.add(new TreeNode(64,-1,2.885324042E0,-1,-1));
        nodes.add(new TreeNode(65,9,1.058000089E0,66,67));
        nodes.add(new TreeNode(66,-1,3.806580181E0,-1,-1));
        nodes.add(new TreeNode(67,-1,3.010672792E0,-1,-1));
        nodes.add(new TreeNode(68,9,1.080749990E0,69,70));
        nodes.add(new TreeNode(69,-1,3.815121775E0,-1,-1));
        nodes.add(new TreeNode(70,4,156.000000001E0,71,72));
        nodes.add(new TreeNode(71,-1,3.581052975E0,-1,-1));
        nodes.add(new TreeNode(72,-1,3.419987083E0,-1,-1));
        nodes.add(new TreeNode(73,4,28.500000001E0,74,81));
        nodes.add(new TreeNode(74,5,3.549849988E0,75,78));
        nodes.add(new TreeNode(75,7,3.282981874E0,76,77));
        nodes.add(new TreeNode(76,-1,2.772320659E0,-1,-1));
        nodes.add(new TreeNode(77,-1,2.975892443E0,-1,-1));
        nodes.add(new TreeNode(78,3,7.3113994E-2,79,80));
        nodes.add(new TreeNode(79,-1,3.571132654E0,-1,-1));
        nodes.add(new TreeNode(80,-1,3.189562321E0,-1,-1));
        nodes.add(new TreeNode(81,1,2.500000001E0,82,85));
        nodes.add(new TreeNode(82,9,2.117249967E0,83,84));
        nodes.add(new TreeNode(83,-1,3.96340918E0,-1,-1));
        nodes.add(new TreeNode(84,-1,4.369758667E0,-1,-1));
        nodes.add(new TreeNode(85,9,3.404449941E0,86,87));
        nodes.add(new TreeNode(86,-1,3.560023604E0,-1,-1));
        nodes.add(new TreeNode(87,-1,3.982759857E0,-1,-1));
        // Nodes 88 and 89 both split on feature 13, first at about 149.5 and then at about 89.5,
        // so one feature is tested twice along this path.
        nodes.add(new TreeNode(88,13,149.500000001E0,89,98));
        nodes.add(new TreeNode(89,13,89.500000001E0,90,97));
        nodes.add(new TreeNode(90,7,4.309050084E0,91,94));
        nodes.add(new TreeNode(91,6,4.220174790E0,92,93));
        nodes.add(new TreeNode(92,-1,4.646370782E0,-1,-1));
        nodes.add(new TreeNode(93,-1,4.502512821E0,-1,-1));
        nodes.add(new TreeNode(94,7,4.400674821E0,95,96));
        nodes.add(new TreeNode(95,-1,4.758024638E0,-1,-1));
        nodes.add(new TreeNode(96,-1,4.925969697E0,-1,-1));
        // Leaf 97 is the right child of node 89. It follows node 90's seven-entry subtree (90 to
        // 96).
        nodes.add(new TreeNode(97,-1,4.428829257E0,-1,-1));
        nodes.add(new TreeNode(98,9,4.302774907E0,99,100));
        nodes.add(new TreeNode(99,-1,4.842741324E0,-1,-1));
        nodes.add(new TreeNode(100,4,209.500000001E0,101,102));
        nodes.add(new TreeNode(101,-1,4.912041329E0,-1,-1));
        nodes.add(new TreeNode(102,-1,4.969235116E0,-1,-1));
        // The returned size equals the node count, and the last entry, id 102, is a leaf.
        return nodes;
    }
}
