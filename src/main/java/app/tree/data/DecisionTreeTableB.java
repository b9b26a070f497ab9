/*
 * Builds a second fixed binary decision tree as a flat list of 111 TreeNode records, indices 0 to
 * 110, in depth-first preorder. It uses the same record shape as DecisionTreeTableA: an index, a
 * feature index, a number, and two child indices. Leaves mark the feature and both children with
 * -1. Internal nodes name their children by list position. The method allocates a new list per
 * call and keeps no state.
 */
package app.tree.data;

import app.tree.TreeNode;
import java.util.ArrayList;
import java.util.List;

/**
 * Node table of a fixed decision tree. Leaf nodes use -1 for the split feature and both children.
 */
public class DecisionTreeTableB {

    /**
     * Returns a new mutable ArrayList each time. Every entry's first argument equals its list
     * position, and child links are list positions too. Any edit that shifts entries must renumber
     * every later index and every child reference that points past the change.
     */
    public List<TreeNode> createNodes() {
        List<TreeNode> nodes = new ArrayList<>();
        // The root splits on feature 10 at 2.187000037. Its first child, node 1, roots the subtree
        // spanning nodes 1 to 59. The second child is 60, the first index after those 59 nodes.
        nodes.add(new TreeNode(0, 10, 2.187000037d, 1, 60)); //0
        nodes.add(new TreeNode(1, 12, 4.494333268d, 2, 31)); //1
        nodes.add(new TreeNode(2, 9, 1.06494999d, 3, 16)); //2
        // Feature 0 is split only at 1.500000001 here and at nodes 57 and 107. Whole values 1 and
        // 2 fall on opposite sides at each of these nodes.
        nodes.add(new TreeNode(3, 0, 1.500000001d, 4, 9)); //3
        // Node 4's first child 5 covers nodes 5 to 7, so its second child is 8. Node 8 is a leaf,
        // and a leaf directly after a subtree is how an uneven branch appears in this layout.
        nodes.add(new TreeNode(4, 5, 2.860200406d, 5, 8)); //4
        nodes.add(new TreeNode(5, 5, 1.562726737d, 6, 7)); //5
        // This is the first leaf. With feature and children set to -1, 1.593994272 is the leaf's
        // stored number rather than a threshold.
        nodes.add(new TreeNode(6, -1, 1.593994272d, -1, -1)); //6
        nodes.add(new TreeNode(7, -1, 2.097771735d, -1, -1)); //7
        nodes.add(new TreeNode(8, -1, 3.076728695d, -1, -1)); //8
        nodes.add(new TreeNode(9, 3, 0.305263163d, 10, 13)); //9
        nodes.add(new TreeNode(10, 11, 4.469104768d, 11, 12)); //10
        nodes.add(new TreeNode(11, -1, 1.791708333d, -1, -1)); //11
        nodes.add(new TreeNode(12, -1, 1.659398877d, -1, -1)); //12
        nodes.add(new TreeNode(13, 6, 1.119874955d, 14, 15)); //13
        // Node 14 holds 1.309822615, the smallest leaf number in this table. The first branch's
        // leaves reach up to 3.97860986 at node 51.
        nodes.add(new TreeNode(14, -1, 1.309822615d, -1, -1)); //14
        nodes.add(new TreeNode(15, -1, 1.428372518d, -1, -1)); //15
        // Feature 2 is split at 0.01639785. Node 25 inside this node's second subtree splits it
        // again at 0.027777781, above this value. That fits the range narrowing as the walk
        // descends.
        nodes.add(new TreeNode(16, 2, 0.01639785d, 17, 24)); //16
        nodes.add(new TreeNode(17, 6, 2.612999917d, 18, 21)); //17
        nodes.add(new TreeNode(18, 5, 2.028069974d, 19, 20)); //18
        nodes.add(new TreeNode(19, -1, 2.080740427d, -1, -1)); //19
        nodes.add(new TreeNode(20, -1, 2.499312868d, -1, -1)); //20
        nodes.add(new TreeNode(21, 12, 4.445600511d, 22, 23)); //21
        nodes.add(new TreeNode(22, -1, 3.253344406d, -1, -1)); //22
        nodes.add(new TreeNode(23, -1, 2.706387529d, -1, -1)); //23
        nodes.add(new TreeNode(24, 1, 15.33333397d, 25, 28)); //24
        nodes.add(new TreeNode(25, 2, 0.027777781d, 26, 27)); //25
        nodes.add(new TreeNode(26, -1, 2.448521088d, -1, -1)); //26
        nodes.add(new TreeNode(27, -1, 2.23209539d, -1, -1)); //27
        nodes.add(new TreeNode(28, 6, 1.698024989d, 29, 30)); //28
        nodes.add(new TreeNode(29, -1, 1.541755725d, -1, -1)); //29
        nodes.add(new TreeNode(30, -1, 1.93454902d, -1, -1)); //30
        nodes.add(new TreeNode(31, 7, 3.147844316d, 32, 47)); //31
        // Feature 10 reappears under the root's first branch at 1.595499993, below the root's
        // 2.187000037. In the second branch, nodes 61, 64 and 71 use 2.974499942, 2.367300035 and
        // 2.670149804, all above it.
        nodes.add(new TreeNode(32, 10, 1.595499993d, 33, 40)); //32
        nodes.add(new TreeNode(33, 8, 1.059190036d, 34, 37)); //33
        nodes.add(new TreeNode(34, 7, 2.365866185d, 35, 36)); //34
        nodes.add(new TreeNode(35, -1, 2.001220441d, -1, -1)); //35
        nodes.add(new TreeNode(36, -1, 2.5951392d, -1, -1)); //36
        nodes.add(new TreeNode(37, 3, 0.11104937d, 38, 39)); //37
        nodes.add(new TreeNode(38, -1, 2.809190113d, -1, -1)); //38
        nodes.add(new TreeNode(39, -1, 2.283861146d, -1, -1)); //39
        nodes.add(new TreeNode(40, 1, 8.500000001d, 41, 44)); //40
        nodes.add(new TreeNode(41, 8, 1.591500045d, 42, 43)); //41
        nodes.add(new TreeNode(42, -1, 2.86069123d, -1, -1)); //42
        nodes.add(new TreeNode(43, -1, 3.2091347d, -1, -1)); //43
        nodes.add(new TreeNode(44, 11, 4.539950372d, 45, 46)); //44
        nodes.add(new TreeNode(45, -1, 2.41937104d, -1, -1)); //45
        nodes.add(new TreeNode(46, -1, 2.859254378d, -1, -1)); //46
        nodes.add(new TreeNode(47, 2, 0.012266197d, 48, 55)); //47
        nodes.add(new TreeNode(48, 12, 4.526950837d, 49, 52)); //48
        nodes.add(new TreeNode(49, 6, 1.616399528d, 50, 51)); //49
        nodes.add(new TreeNode(50, -1, 3.435567129d, -1, -1)); //50
        nodes.add(new TreeNode(51, -1, 3.97860986d, -1, -1)); //51
        nodes.add(new TreeNode(52, 6, 3.003952981d, 53, 54)); //52
        nodes.add(new TreeNode(53, -1, 3.228978969d, -1, -1)); //53
        nodes.add(new TreeNode(54, -1, 3.610574344d, -1, -1)); //54
        nodes.add(new TreeNode(55, 5, 2.744874955d, 56, 57)); //55
        nodes.add(new TreeNode(56, -1, 2.53768242d, -1, -1)); //56
        nodes.add(new TreeNode(57, 0, 1.500000001d, 58, 59)); //57
        nodes.add(new TreeNode(58, -1, 3.360892671d, -1, -1)); //58
        nodes.add(new TreeNode(59, -1, 2.928792378d, -1, -1)); //59
        // The root's second branch spans nodes 60 to 110. Its leaves range from 2.88930916 (node
        // 99) to 4.914178252 (node 89).
        nodes.add(new TreeNode(60, 2, 0.003795663d, 61, 90)); //60
        nodes.add(new TreeNode(61, 10, 2.974499942d, 62, 77)); //61
        nodes.add(new TreeNode(62, 8, 2.415659905d, 63, 70)); //62
        nodes.add(new TreeNode(63, 7, 3.220969201d, 64, 67)); //63
        nodes.add(new TreeNode(64, 10, 2.367300035d, 65, 66)); //64
        nodes.add(new TreeNode(65, -1, 3.588863622d, -1, -1)); //65
        nodes.add(new TreeNode(66, -1, 3.797192951d, -1, -1)); //66
        nodes.add(new TreeNode(67, 11, 4.550286294d, 68, 69)); //67
        nodes.add(new TreeNode(68, -1, 4.080731842d, -1, -1)); //68
        nodes.add(new TreeNode(69, -1, 4.363860484d, -1, -1)); //69
        nodes.add(new TreeNode(70, 7, 3.38581276d, 71, 74)); //70
        nodes.add(new TreeNode(71, 10, 2.670149804d, 72, 73)); //71
        nodes.add(new TreeNode(72, -1, 4.366982972d, -1, -1)); //72
        nodes.add(new TreeNode(73, -1, 3.939677677d, -1, -1)); //73
        nodes.add(new TreeNode(74, 11, 4.540335656d, 75, 76)); //74
        nodes.add(new TreeNode(75, -1, 4.273112799d, -1, -1)); //75
        nodes.add(new TreeNode(76, -1, 4.466087969d, -1, -1)); //76
        // Feature 12 is the highest feature index this table reads. No node here uses feature 13.
        nodes.add(new TreeNode(77, 12, 4.558372975d, 78, 83)); //77
        nodes.add(new TreeNode(78, 3, 0.039947522d, 79, 82)); //78
        nodes.add(new TreeNode(79, 5, 4.198682786d, 80, 81)); //79
        nodes.add(new TreeNode(80, -1, 4.44258528d, -1, -1)); //80
        nodes.add(new TreeNode(81, -1, 4.699415726d, -1, -1)); //81
        nodes.add(new TreeNode(82, -1, 3.895036888d, -1, -1)); //82
        nodes.add(new TreeNode(83, 8, 4.266499997d, 84, 87)); //83
        nodes.add(new TreeNode(84, 6, 4.282975198d, 85, 86)); //84
        nodes.add(new TreeNode(85, -1, 4.516263265d, -1, -1)); //85
        nodes.add(new TreeNode(86, -1, 4.646630205d, -1, -1)); //86
        nodes.add(new TreeNode(87, 10, 4.334449769d, 88, 89)); //87
        nodes.add(new TreeNode(88, -1, 4.75972605d, -1, -1)); //88
        nodes.add(new TreeNode(89, -1, 4.914178252d, -1, -1)); //89
        // The threshold 22.500000001 puts whole feature-4 values up to 22 and values from 23 on
        // opposite sides. The first child, 91, covers nodes 91 to 99, so the second child is 100.
        nodes.add(new TreeNode(90, 4, 22.500000001d, 91, 100)); //90
        nodes.add(new TreeNode(91, 3, 0.259887011d, 92, 99)); //91
        nodes.add(new TreeNode(92, 8, 3.195260049d, 93, 96)); //92
        nodes.add(new TreeNode(93, 5, 3.519249917d, 94, 95)); //93
        nodes.add(new TreeNode(94, -1, 2.932625724d, -1, -1)); //94
        nodes.add(new TreeNode(95, -1, 3.283611291d, -1, -1)); //95
        // Node 96 splits feature 2 at 0.016807911, above the 0.003795663 used at node 60 higher on
        // the same path.
        nodes.add(new TreeNode(96, 2, 0.016807911d, 97, 98)); //96
        nodes.add(new TreeNode(97, -1, 3.6152d, -1, -1)); //97
        nodes.add(new TreeNode(98, -1, 3.294051937d, -1, -1)); //98
        // Node 99 is the second child of node 91 and a leaf directly after the subtree 92 to 98.
        // Node 91's first child, 92, opens a seven-node subtree.
        nodes.add(new TreeNode(99, -1, 2.88930916d, -1, -1)); //99
        nodes.add(new TreeNode(100, 10, 3.358000041d, 101, 106)); //100
        nodes.add(new TreeNode(101, 3, 0.080110499d, 102, 103)); //101
        nodes.add(new TreeNode(102, -1, 3.78166442d, -1, -1)); //102
        nodes.add(new TreeNode(103, 7, 3.71845007d, 104, 105)); //103
        nodes.add(new TreeNode(104, -1, 3.215018867d, -1, -1)); //104
        nodes.add(new TreeNode(105, -1, 3.510790791d, -1, -1)); //105
        // Node 106's first child 107 covers nodes 107 to 109, so its second child is leaf 110.
        nodes.add(new TreeNode(106, 11, 4.556499959d, 107, 110)); //106
        nodes.add(new TreeNode(107, 0, 1.500000001d, 108, 109)); //107
        nodes.add(new TreeNode(108, -1, 3.980361698d, -1, -1)); //108
        nodes.add(new TreeNode(109, -1, 3.506947278d, -1, -1)); //109
        nodes.add(new TreeNode(110, -1, 4.496303941d, -1, -1)); //110
        // Node 110 is the final entry. The list is returned with the root at position 0, and no
        // entry refers back to that root.
        return nodes;
    }
}
