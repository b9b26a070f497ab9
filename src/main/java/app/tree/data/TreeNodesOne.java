/*
 * Builds a fixed binary tree as a flat list of 93 TreeNode entries, listed in preorder: each entry
 * with children is followed at once by its left subtree, and its right child comes right after
 * that subtree ends. Each entry is built from five literal values. The first equals its position
 * in the list, and the fourth and fifth name child positions, or are -1 on a leaf. Nothing is read
 * or computed at run time; the whole tree lives in getNodes.
 */
package app.tree.data;

import app.tree.TreeNode;
import java.util.ArrayList;
import java.util.List;

public class TreeNodesOne {

    /**
     * Returns a new list on every call, so a caller can change one result without touching later
     * ones. Entries must stay in index order: the fourth and fifth arguments refer to other
     * entries by their first argument, and that number matches a list position only while no line
     * is removed, inserted or moved.
     */
    public List<TreeNode> getNodes(){

        List<TreeNode> nodes = new ArrayList<>();

        // Root entry. Its left child 1 is the next line, and its right child 50 follows the left
        // subtree, which covers entries 1 to 49. Entries with children carry a second argument
        // from 0 to 13 and a numeric third argument.
        nodes.add(new TreeNode(0,7,3.134473802,1,50));
        nodes.add(new TreeNode(1,6,1.966662408,2,23));
        nodes.add(new TreeNode(2,1,22.000000001,3,12));
        nodes.add(new TreeNode(3,5,1.052891017,4,5));
        // First leaf, reached from the root by left children alone (0, 1, 2, 3, 4). A leaf has -1
        // as its second, fourth and fifth arguments, so its third argument is the only value it
        // carries.
        nodes.add(new TreeNode(4,-1,1.49070041,-1,-1));
        nodes.add(new TreeNode(5,7,2.578580619,6,9));
        nodes.add(new TreeNode(6,10,1.652899982,7,8));
        nodes.add(new TreeNode(7,-1,2.159836024,-1,-1));
        nodes.add(new TreeNode(8,-1,2.703061693,-1,-1));
        nodes.add(new TreeNode(9,13,59.500000001,10,11));
        nodes.add(new TreeNode(10,-1,3.050591667,-1,-1));
        nodes.add(new TreeNode(11,-1,2.546246481,-1,-1));
        nodes.add(new TreeNode(12,7,1.602970005,13,20));
        nodes.add(new TreeNode(13,7,1.089200021,14,17));
        nodes.add(new TreeNode(14,7,1.062609912,15,16));
        nodes.add(new TreeNode(15,-1,1.372737279,-1,-1));
        nodes.add(new TreeNode(16,-1,1.464045204,-1,-1));
        nodes.add(new TreeNode(17,7,1.114478589,18,19));
        nodes.add(new TreeNode(18,-1,1.727662084,-1,-1));
        nodes.add(new TreeNode(19,-1,1.609847091,-1,-1));
        nodes.add(new TreeNode(20,5,2.898250104,21,22));
        nodes.add(new TreeNode(21,-1,2.349099507,-1,-1));
        nodes.add(new TreeNode(22,-1,1.87724209,-1,-1));
        nodes.add(new TreeNode(23,10,1.595499993,24,37));
        nodes.add(new TreeNode(24,4,61.500000001,25,32));
        nodes.add(new TreeNode(25,3,0.174194367,26,29));
        nodes.add(new TreeNode(26,5,2.84903741,27,28));
        nodes.add(new TreeNode(27,-1,2.416418689,-1,-1));
        nodes.add(new TreeNode(28,-1,2.822823968,-1,-1));
        nodes.add(new TreeNode(29,5,3.838873864,30,31));
        nodes.add(new TreeNode(30,-1,1.730598332,-1,-1));
        nodes.add(new TreeNode(31,-1,2.057943795,-1,-1));
        nodes.add(new TreeNode(32,11,4.552701951,33,36));
        nodes.add(new TreeNode(33,10,1.062399984,34,35));
        nodes.add(new TreeNode(34,-1,2.45128283,-1,-1));
        nodes.add(new TreeNode(35,-1,2.878078713,-1,-1));
        nodes.add(new TreeNode(36,-1,3.417607345,-1,-1));
        nodes.add(new TreeNode(37,4,41.500000001,38,43));
        nodes.add(new TreeNode(38,1,4.166666509,39,40));
        nodes.add(new TreeNode(39,-1,2.379645761,-1,-1));
        nodes.add(new TreeNode(40,9,2.068349839,41,42));
        nodes.add(new TreeNode(41,-1,2.804424078,-1,-1));
        nodes.add(new TreeNode(42,-1,3.137827565,-1,-1));
        nodes.add(new TreeNode(43,10,1.998899938,44,47));
        nodes.add(new TreeNode(44,4,177.500000001,45,46));
        nodes.add(new TreeNode(45,-1,2.991288816,-1,-1));
        nodes.add(new TreeNode(46,-1,3.409371432,-1,-1));
        nodes.add(new TreeNode(47,6,3.458974839,48,49));
        nodes.add(new TreeNode(48,-1,3.51984504,-1,-1));
        nodes.add(new TreeNode(49,-1,3.94201468,-1,-1));
        // Right child of the root; entries 50 to 92 form its subtree, so an entry inserted
        // anywhere earlier would shift these indices and break every reference to them.
        nodes.add(new TreeNode(50,6,2.654168845,51,68));
        nodes.add(new TreeNode(51,1,14.500000001,52,65));
        nodes.add(new TreeNode(52,5,3.075749875,53,60));
        nodes.add(new TreeNode(53,8,1.049895049,54,57));
        nodes.add(new TreeNode(54,11,4.449166299,55,56));
        nodes.add(new TreeNode(55,-1,3.649630933,-1,-1));
        nodes.add(new TreeNode(56,-1,3.191852039,-1,-1));
        nodes.add(new TreeNode(57,11,4.496383668,58,59));
        nodes.add(new TreeNode(58,-1,2.785935407,-1,-1));
        nodes.add(new TreeNode(59,-1,3.158161579,-1,-1));
        nodes.add(new TreeNode(60,8,2.015269996,61,64));
        nodes.add(new TreeNode(61,10,1.758100034,62,63));
        nodes.add(new TreeNode(62,-1,3.611038362,-1,-1));
        nodes.add(new TreeNode(63,-1,3.274775312,-1,-1));
        nodes.add(new TreeNode(64,-1,3.875129803,-1,-1));
        nodes.add(new TreeNode(65,6,1.725808025,66,67));
        nodes.add(new TreeNode(66,-1,2.175997754,-1,-1));
        nodes.add(new TreeNode(67,-1,2.8436,-1,-1));
        nodes.add(new TreeNode(68,11,4.554833413,69,84));
        nodes.add(new TreeNode(69,4,56.500000001,70,77));
        nodes.add(new TreeNode(70,4,28.000000001,71,74));
        nodes.add(new TreeNode(71,3,0.066993469,72,73));
        nodes.add(new TreeNode(72,-1,3.657025814,-1,-1));
        nodes.add(new TreeNode(73,-1,3.166261404,-1,-1));
        nodes.add(new TreeNode(74,8,3.452515126,75,76));
        nodes.add(new TreeNode(75,-1,3.471570621,-1,-1));
        nodes.add(new TreeNode(76,-1,3.971281503,-1,-1));
        nodes.add(new TreeNode(77,10,2.408499957,78,81));
        nodes.add(new TreeNode(78,9,1.921000005,79,80));
        nodes.add(new TreeNode(79,-1,3.732969237,-1,-1));
        nodes.add(new TreeNode(80,-1,4.068475318,-1,-1));
        nodes.add(new TreeNode(81,0,0.500000001,82,83));
        nodes.add(new TreeNode(82,-1,4.395173246,-1,-1));
        nodes.add(new TreeNode(83,-1,4.04843235,-1,-1));
        nodes.add(new TreeNode(84,3,0.09639831,85,92));
        nodes.add(new TreeNode(85,7,4.391224862,86,89));
        nodes.add(new TreeNode(86,7,4.246174813,87,88));
        nodes.add(new TreeNode(87,-1,4.517598043,-1,-1));
        nodes.add(new TreeNode(88,-1,4.735170737,-1,-1));
        nodes.add(new TreeNode(89,7,4.411911012,90,91));
        nodes.add(new TreeNode(90,-1,4.941774906,-1,-1));
        nodes.add(new TreeNode(91,-1,4.889065593,-1,-1));
        // Last entry and right child of 84. Its index, 92, is the highest in the list, so the list
        // holds 93 entries and every child reference stays below that size.
        nodes.add(new TreeNode(92,-1,4.387167153,-1,-1));

        return nodes;
    }
}
