/*
 * Builds one fixed binary decision tree as a flat list of 105 TreeNode records, indices 0 to 104,
 * laid out in depth-first preorder. Each record carries its own index, a feature index, a number,
 * and two child indices. Internal nodes point to their children by list position. Leaves set the
 * feature and both children to -1, so only their number remains. Each call builds a new list, and
 * the class holds no fields, so nothing is shared between calls or with DecisionTreeTableB.
 */
package app.tree.data;

import app.tree.TreeNode;
import java.util.ArrayList;
import java.util.List;

/**
 * Node table of a fixed decision tree. Leaf nodes use -1 for the split feature and both children.
 */
public class DecisionTreeTableA {

    /**
     * Returns a new mutable ArrayList on every call. The first constructor argument of every entry
     * equals its position in the list, and children are referenced by that position. Reordering,
     * inserting or removing an entry therefore means renumbering every index and child reference
     * that follows it.
     */
    public List<TreeNode> createNodes() {
        List<TreeNode> nodes = new ArrayList<>();
        // The root splits on feature 7 at 3.062323571. One branch starts at node 1 and covers
        // nodes 1 to 57. The other starts at node 58, the first index after that 57-node subtree.
        nodes.add(new TreeNode(0, 7, 3.062323571d, 1, 58)); //0
        // Feature 7 is split again below the root. Node 35 later splits it at 2.115184308, which
        // lies between this 2.025828839 and the root's 3.062323571, so nested splits on one
        // feature keep narrowing its range.
        nodes.add(new TreeNode(1, 7, 2.025828839d, 2, 29)); //1
        nodes.add(new TreeNode(2, 7, 1.408478738d, 3, 16)); //2
        nodes.add(new TreeNode(3, 9, 1.06494999d, 4, 11)); //3
        // In the preorder layout, an internal node's first child is always the next index. Its
        // second child is the index just past the first child's whole subtree. Here node 4's first
        // child 5 covers nodes 5 to 7, so the second child is 8.
        nodes.add(new TreeNode(4, 10, 1.049950005d, 5, 8)); //4
        nodes.add(new TreeNode(5, 5, 2.181850434d, 6, 7)); //5
        // This is the first leaf. Its feature and both children are -1, so 1.699842398 is the
        // leaf's stored number rather than a split threshold.
        nodes.add(new TreeNode(6, -1, 1.699842398d, -1, -1)); //6
        nodes.add(new TreeNode(7, -1, 2.096906326d, -1, -1)); //7
        nodes.add(new TreeNode(8, 11, 4.507386685d, 9, 10)); //8
        nodes.add(new TreeNode(9, -1, 1.497259021d, -1, -1)); //9
        nodes.add(new TreeNode(10, -1, 1.896327841d, -1, -1)); //10
        // A threshold ending in .000000001 sits just above a whole number. With 13.000000001,
        // whole feature-1 values up to 13 and values from 14 fall on opposite sides, whether the
        // comparison is strict or not.
        nodes.add(new TreeNode(11, 1, 13.000000001d, 12, 15)); //11
        nodes.add(new TreeNode(12, 6, 1.250635148d, 13, 14)); //12
        nodes.add(new TreeNode(13, -1, 2.388128883d, -1, -1)); //13
        nodes.add(new TreeNode(14, -1, 2.188033225d, -1, -1)); //14
        nodes.add(new TreeNode(15, -1, 1.837419355d, -1, -1)); //15
        nodes.add(new TreeNode(16, 6, 2.107077361d, 17, 24)); //16
        nodes.add(new TreeNode(17, 4, 122.000000001d, 18, 21)); //17
        nodes.add(new TreeNode(18, 5, 1.556019665d, 19, 20)); //18
        nodes.add(new TreeNode(19, -1, 1.650262652d, -1, -1)); //19
        nodes.add(new TreeNode(20, -1, 2.099411397d, -1, -1)); //20
        nodes.add(new TreeNode(21, 8, 1.591500045d, 22, 23)); //21
        nodes.add(new TreeNode(22, -1, 2.500864726d, -1, -1)); //22
        nodes.add(new TreeNode(23, -1, 2.191282255d, -1, -1)); //23
        nodes.add(new TreeNode(24, 4, 32.500000001d, 25, 26)); //24
        nodes.add(new TreeNode(25, -1, 2.04297297d, -1, -1)); //25
        nodes.add(new TreeNode(26, 8, 1.098999978d, 27, 28)); //26
        nodes.add(new TreeNode(27, -1, 2.329206305d, -1, -1)); //27
        nodes.add(new TreeNode(28, -1, 2.896908988d, -1, -1)); //28
        nodes.add(new TreeNode(29, 10, 1.981600047d, 30, 45)); //29
        nodes.add(new TreeNode(30, 11, 4.503016473d, 31, 38)); //30
        nodes.add(new TreeNode(31, 9, 1.054999949d, 32, 35)); //31
        nodes.add(new TreeNode(32, 11, 4.466758729d, 33, 34)); //32
        nodes.add(new TreeNode(33, -1, 2.216621957d, -1, -1)); //33
        nodes.add(new TreeNode(34, -1, 1.721217677d, -1, -1)); //34
        nodes.add(new TreeNode(35, 7, 2.115184308d, 36, 37)); //35
        nodes.add(new TreeNode(36, -1, 2.336845731d, -1, -1)); //36
        nodes.add(new TreeNode(37, -1, 2.757298869d, -1, -1)); //37
        nodes.add(new TreeNode(38, 4, 42.500000001d, 39, 42)); //38
        nodes.add(new TreeNode(39, 1, 12.666666032d, 40, 41)); //39
        nodes.add(new TreeNode(40, -1, 2.362392681d, -1, -1)); //40
        nodes.add(new TreeNode(41, -1, 2.788191397d, -1, -1)); //41
        nodes.add(new TreeNode(42, 12, 4.498562814d, 43, 44)); //42
        nodes.add(new TreeNode(43, -1, 2.638227743d, -1, -1)); //43
        nodes.add(new TreeNode(44, -1, 3.012511418d, -1, -1)); //44
        // Node 53 in this subtree splits feature 3 again at 0.061297336, just above this
        // 0.055175037. The two thresholds bound a narrow band of feature-3 values.
        nodes.add(new TreeNode(45, 3, 0.055175037d, 46, 53)); //45
        nodes.add(new TreeNode(46, 6, 3.458741427d, 47, 50)); //46
        nodes.add(new TreeNode(47, 11, 4.552187921d, 48, 49)); //47
        nodes.add(new TreeNode(48, -1, 3.434653075d, -1, -1)); //48
        nodes.add(new TreeNode(49, -1, 3.738801963d, -1, -1)); //49
        nodes.add(new TreeNode(50, 7, 2.536144019d, 51, 52)); //50
        nodes.add(new TreeNode(51, -1, 3.725520934d, -1, -1)); //51
        nodes.add(new TreeNode(52, -1, 4.015621735d, -1, -1)); //52
        nodes.add(new TreeNode(53, 3, 0.061297336d, 54, 55)); //53
        nodes.add(new TreeNode(54, -1, 2.6875d, -1, -1)); //54
        nodes.add(new TreeNode(55, 8, 2.063590051d, 56, 57)); //55
        nodes.add(new TreeNode(56, -1, 2.921539769d, -1, -1)); //56
        nodes.add(new TreeNode(57, -1, 3.248294417d, -1, -1)); //57
        // The root's second branch spans nodes 58 to 104. Its leaves range from 2.404521205 (node
        // 78) to 4.928067886 (node 103). The first branch's leaves run from 1.497259021 (node 9)
        // to 4.015621735 (node 52).
        nodes.add(new TreeNode(58, 12, 4.558449269d, 59, 88)); //58
        nodes.add(new TreeNode(59, 2, 0.005602286d, 60, 75)); //59
        nodes.add(new TreeNode(60, 10, 2.448999883d, 61, 68)); //60
        nodes.add(new TreeNode(61, 11, 4.495834828d, 62, 65)); //61
        nodes.add(new TreeNode(62, 12, 4.552234651d, 63, 64)); //62
        nodes.add(new TreeNode(63, -1, 3.10232428d, -1, -1)); //63
        nodes.add(new TreeNode(64, -1, 3.577911224d, -1, -1)); //64
        nodes.add(new TreeNode(65, 9, 1.592450024d, 66, 67)); //65
        nodes.add(new TreeNode(66, -1, 3.563661937d, -1, -1)); //66
        nodes.add(new TreeNode(67, -1, 3.859255581d, -1, -1)); //67
        nodes.add(new TreeNode(68, 1, 3.500000001d, 69, 72)); //68
        nodes.add(new TreeNode(69, 10, 3.106400014d, 70, 71)); //69
        nodes.add(new TreeNode(70, -1, 4.280550073d, -1, -1)); //70
        nodes.add(new TreeNode(71, -1, 4.47039213d, -1, -1)); //71
        // Feature 13 appears only here and is the highest feature index this table reads. The
        // threshold 268.500000001 puts whole values up to 268 and values from 269 on opposite
        // sides.
        nodes.add(new TreeNode(72, 13, 268.500000001d, 73, 74)); //72
        nodes.add(new TreeNode(73, -1, 3.993555628d, -1, -1)); //73
        nodes.add(new TreeNode(74, -1, 3.778624181d, -1, -1)); //74
        nodes.add(new TreeNode(75, 6, 2.233312131d, 76, 81)); //75
        nodes.add(new TreeNode(76, 10, 1.592499972d, 77, 80)); //76
        nodes.add(new TreeNode(77, 5, 2.788750173d, 78, 79)); //77
        nodes.add(new TreeNode(78, -1, 2.404521205d, -1, -1)); //78
        nodes.add(new TreeNode(79, -1, 2.832061843d, -1, -1)); //79
        nodes.add(new TreeNode(80, -1, 3.199501312d, -1, -1)); //80
        nodes.add(new TreeNode(81, 4, 28.000000001d, 82, 85)); //81
        nodes.add(new TreeNode(82, 9, 4.237400056d, 83, 84)); //82
        nodes.add(new TreeNode(83, -1, 3.120233047d, -1, -1)); //83
        nodes.add(new TreeNode(84, -1, 3.539737833d, -1, -1)); //84
        nodes.add(new TreeNode(85, 5, 3.57182026d, 86, 87)); //85
        nodes.add(new TreeNode(86, -1, 3.390638189d, -1, -1)); //86
        nodes.add(new TreeNode(87, -1, 3.889351931d, -1, -1)); //87
        // Node 101 deeper in this branch splits feature 10 again at 4.391950131, above this
        // 4.19639969. It stays consistent with the range set here.
        nodes.add(new TreeNode(88, 10, 4.19639969d, 89, 94)); //88
        nodes.add(new TreeNode(89, 7, 4.418268205d, 90, 93)); //89
        nodes.add(new TreeNode(90, 10, 2.86199999d, 91, 92)); //90
        nodes.add(new TreeNode(91, -1, 4.145844588d, -1, -1)); //91
        nodes.add(new TreeNode(92, -1, 4.391733333d, -1, -1)); //92
        nodes.add(new TreeNode(93, -1, 4.475132149d, -1, -1)); //93
        nodes.add(new TreeNode(94, 7, 4.400500299d, 95, 100)); //94
        nodes.add(new TreeNode(95, 6, 4.28717518d, 96, 97)); //95
        nodes.add(new TreeNode(96, -1, 4.681706444d, -1, -1)); //96
        nodes.add(new TreeNode(97, 8, 4.300999642d, 98, 99)); //97
        nodes.add(new TreeNode(98, -1, 4.757654496d, -1, -1)); //98
        nodes.add(new TreeNode(99, -1, 4.732014286d, -1, -1)); //99
        // The second child, 104, is a leaf placed directly after the three-node subtree 101 to
        // 103. It is the last entry, so the list ends with no trailing internal nodes.
        nodes.add(new TreeNode(100, 9, 4.431499959d, 101, 104)); //100
        nodes.add(new TreeNode(101, 10, 4.391950131d, 102, 103)); //101
        nodes.add(new TreeNode(102, -1, 4.91983468d, -1, -1)); //102
        nodes.add(new TreeNode(103, -1, 4.928067886d, -1, -1)); //103
        nodes.add(new TreeNode(104, -1, 4.682728908d, -1, -1)); //104
        // No entry names index 0 as a child, so the root is reachable only as the starting element
        // of the returned list.
        return nodes;
    }
}
