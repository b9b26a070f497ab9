/*
 * Builds, on each call, a new list of TreeNode entries that together encode one binary tree laid
 * out depth-first in pre-order. Each entry's first argument equals its position in the list. Its
 * last two arguments are the positions of its two children, or both -1 when it has none. A left
 * child always sits right after its parent, and the right child starts just past the whole left
 * subtree. Every call creates fresh list and node objects, so changing what one call returns
 * leaves later calls unaffected.
 */
package app.tree.data;

import app.tree.TreeNode;
import java.util.ArrayList;
import java.util.List;

public class TreeFixtureA {
    /**
     * Returns a mutable ArrayList of 103 entries, at positions 0 through 102, rebuilt from these
     * literals every time it is called.
     */
    public List<TreeNode> getNodes() {
        List<TreeNode> nodes = new ArrayList<>();

        // The root is at position 0. Its left child is entry 1, and its right child is entry 56
        // because the left subtree fills positions 1 through 55.
        nodes.add(new TreeNode(0, 10, 2.024800063, 1, 56));
        nodes.add(new TreeNode(1, 7, 2.677374841, 2, 31));
        nodes.add(new TreeNode(2, 7, 1.396571995, 3, 16));
        nodes.add(new TreeNode(3, 11, 4.499396325, 4, 9));
        // Worked example of the layout: entry 5 and its two leaves fill positions 5 to 7, so the
        // right child of entry 4 lands at 8.
        nodes.add(new TreeNode(4, 13, 269.500000001, 5, 8));
        nodes.add(new TreeNode(5, 5, 2.571997644, 6, 7));
        // Entries with -1 in the second, fourth and fifth arguments have no children. In this list
        // a row carries either two child positions or none, never one.
        nodes.add(new TreeNode(6, -1, 1.405287377, -1, -1));
        nodes.add(new TreeNode(7, -1, 1.803850768, -1, -1));
        nodes.add(new TreeNode(8, -1, 1.945725801, -1, -1));
        nodes.add(new TreeNode(9, 3, 0.027932962, 10, 13));
        nodes.add(new TreeNode(10, 6, 1.656174899, 11, 12));
        nodes.add(new TreeNode(11, -1, 1.997588727, -1, -1));
        nodes.add(new TreeNode(12, -1, 2.500184362, -1, -1));
        nodes.add(new TreeNode(13, 11, 4.546086312, 14, 15));
        nodes.add(new TreeNode(14, -1, 1.65290005, -1, -1));
        nodes.add(new TreeNode(15, -1, 2.074516099, -1, -1));
        nodes.add(new TreeNode(16, 11, 4.548213483, 17, 24));
        nodes.add(new TreeNode(17, 8, 1.600689889, 18, 21));
        nodes.add(new TreeNode(18, 6, 2.097162486, 19, 20));
        nodes.add(new TreeNode(19, -1, 2.126722226, -1, -1));
        nodes.add(new TreeNode(20, -1, 2.614486711, -1, -1));
        nodes.add(new TreeNode(21, 7, 1.752466084, 22, 23));
        nodes.add(new TreeNode(22, -1, 2.532050189, -1, -1));
        nodes.add(new TreeNode(23, -1, 2.941161344, -1, -1));
        nodes.add(new TreeNode(24, 3, 0.01388889, 25, 28));
        nodes.add(new TreeNode(25, 8, 1.06949997, 26, 27));
        nodes.add(new TreeNode(26, -1, 2.666842105, -1, -1));
        nodes.add(new TreeNode(27, -1, 3.45060518, -1, -1));
        nodes.add(new TreeNode(28, 3, 0.109920637, 29, 30));
        nodes.add(new TreeNode(29, -1, 2.863100048, -1, -1));
        nodes.add(new TreeNode(30, -1, 2.421472149, -1, -1));
        // Entry 31 is the right child of entry 1, because entry 1's left subtree spans positions 2
        // through 30.
        nodes.add(new TreeNode(31, 4, 35.500000001, 32, 41));
        nodes.add(new TreeNode(32, 5, 3.080500127, 33, 36));
        nodes.add(new TreeNode(33, 7, 3.279917241, 34, 35));
        nodes.add(new TreeNode(34, -1, 2.342609509, -1, -1));
        nodes.add(new TreeNode(35, -1, 2.863550437, -1, -1));
        nodes.add(new TreeNode(36, 7, 3.048416139, 37, 38));
        nodes.add(new TreeNode(37, -1, 2.485399527, -1, -1));
        nodes.add(new TreeNode(38, 12, 4.525035859, 39, 40));
        nodes.add(new TreeNode(39, -1, 2.961891222, -1, -1));
        nodes.add(new TreeNode(40, -1, 3.371714374, -1, -1));
        nodes.add(new TreeNode(41, 7, 3.129893781, 42, 49));
        nodes.add(new TreeNode(42, 8, 1.59438491, 43, 46));
        nodes.add(new TreeNode(43, 5, 2.663862706, 44, 45));
        nodes.add(new TreeNode(44, -1, 2.672166501, -1, -1));
        nodes.add(new TreeNode(45, -1, 3.090872828, -1, -1));
        nodes.add(new TreeNode(46, 7, 2.87753749, 47, 48));
        nodes.add(new TreeNode(47, -1, 3.190131141, -1, -1));
        nodes.add(new TreeNode(48, -1, 3.479715477, -1, -1));
        nodes.add(new TreeNode(49, 6, 2.649096967, 50, 53));
        nodes.add(new TreeNode(50, 11, 4.49688244, 51, 52));
        nodes.add(new TreeNode(51, -1, 3.043055106, -1, -1));
        nodes.add(new TreeNode(52, -1, 3.474933243, -1, -1));
        nodes.add(new TreeNode(53, 12, 4.545260907, 54, 55));
        nodes.add(new TreeNode(54, -1, 3.537105695, -1, -1));
        nodes.add(new TreeNode(55, -1, 3.755273136, -1, -1));
        // This is the right child of the root, and every entry from here to the end of the list
        // lies in its subtree.
        nodes.add(new TreeNode(56, 1, 2.500000001, 57, 84));
        nodes.add(new TreeNode(57, 9, 3.209000112, 58, 71));
        nodes.add(new TreeNode(58, 5, 3.287862302, 59, 66));
        nodes.add(new TreeNode(59, 7, 3.828099967, 60, 63));
        nodes.add(new TreeNode(60, 8, 2.290500165, 61, 62));
        nodes.add(new TreeNode(61, -1, 3.620215535, -1, -1));
        nodes.add(new TreeNode(62, -1, 3.91053181, -1, -1));
        nodes.add(new TreeNode(63, 7, 4.373363019, 64, 65));
        nodes.add(new TreeNode(64, -1, 4.196188543, -1, -1));
        nodes.add(new TreeNode(65, -1, 4.523493933, -1, -1));
        nodes.add(new TreeNode(66, 7, 2.804685594, 67, 68));
        nodes.add(new TreeNode(67, -1, 3.740077893, -1, -1));
        nodes.add(new TreeNode(68, 6, 2.720596791, 69, 70));
        nodes.add(new TreeNode(69, -1, 4.001374585, -1, -1));
        nodes.add(new TreeNode(70, -1, 4.300180941, -1, -1));
        nodes.add(new TreeNode(71, 6, 4.287149907, 72, 77));
        nodes.add(new TreeNode(72, 7, 4.298587800, 73, 76));
        // Entry 73 with its two leaves covers only positions 73 to 75, so its parent, entry 72,
        // gets the leaf at 76 as its right child.
        nodes.add(new TreeNode(73, 1, 0.666666688, 74, 75));
        nodes.add(new TreeNode(74, -1, 4.528372763, -1, -1));
        nodes.add(new TreeNode(75, -1, 4.374001136, -1, -1));
        nodes.add(new TreeNode(76, -1, 4.625577610, -1, -1));
        nodes.add(new TreeNode(77, 7, 4.400650025, 78, 81));
        nodes.add(new TreeNode(78, 8, 4.329500199, 79, 80));
        nodes.add(new TreeNode(79, -1, 4.842617897, -1, -1));
        nodes.add(new TreeNode(80, -1, 4.710161571, -1, -1));
        nodes.add(new TreeNode(81, 6, 4.433674813, 82, 83));
        nodes.add(new TreeNode(82, -1, 4.962539191, -1, -1));
        nodes.add(new TreeNode(83, -1, 4.931395490, -1, -1));
        nodes.add(new TreeNode(84, 8, 3.452515126, 85, 94));
        nodes.add(new TreeNode(85, 1, 19.500000001, 86, 91));
        nodes.add(new TreeNode(86, 1, 3.666666509, 87, 88));
        nodes.add(new TreeNode(87, -1, 2.804433612, -1, -1));
        nodes.add(new TreeNode(88, 1, 10.333333970, 89, 90));
        nodes.add(new TreeNode(89, -1, 3.705673652, -1, -1));
        nodes.add(new TreeNode(90, -1, 3.404461476, -1, -1));
        nodes.add(new TreeNode(91, 12, 4.553996087, 92, 93));
        nodes.add(new TreeNode(92, -1, 2.737720850, -1, -1));
        nodes.add(new TreeNode(93, -1, 3.342433256, -1, -1));
        nodes.add(new TreeNode(94, 11, 4.556499959, 95, 102));
        nodes.add(new TreeNode(95, 4, 27.500000001, 96, 99));
        nodes.add(new TreeNode(96, 4, 14.500000001, 97, 98));
        nodes.add(new TreeNode(97, -1, 3.274306107, -1, -1));
        nodes.add(new TreeNode(98, -1, 3.151245696, -1, -1));
        nodes.add(new TreeNode(99, 2, 0.016530057, 100, 101));
        nodes.add(new TreeNode(100, -1, 4.046632472, -1, -1));
        nodes.add(new TreeNode(101, -1, 3.791354423, -1, -1));
        // The last entry is the right child of entry 94. Every child position named in this list
        // falls between 1 and 102.
        nodes.add(new TreeNode(102, -1, 4.451947626, -1, -1));

        // Inserting or removing a row shifts the list positions but not the literal child numbers.
        // Any such edit must therefore renumber every later entry and every reference that points
        // to it.
        return nodes;
    }
}
