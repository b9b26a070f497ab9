/*
 * Builds a fixed binary tree as a flat list of TreeNode rows, one constructor call per entry, in
 * depth-first order. The first argument of each row equals its position in the list. A row whose
 * fourth and fifth arguments are -1 also has -1 as its second argument and has no children. Every
 * other row points to two later rows: the fourth argument is its own number plus one, and the
 * fifth is the first row after the whole subtree that starts there.
 */
package app.tree.data;

import app.tree.TreeNode;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; the tree exists only in the list that getNodes returns.
 */
public class SampleTreeOne {
  /**
   * Returns a new ArrayList on each call, so a caller that edits the list or replaces rows does
   * not change what later calls return. The rows must be added in this exact order: if a reader
   * resolves child numbers by list position, moving or removing one line makes every later number
   * point at a different row.
   */
  public List<TreeNode> getNodes() {
    List<TreeNode> treeRoot = new ArrayList<>();
    // Entry 0 is the root, and no row names it as a child because child numbers are always larger
    // than the parent's. Its first child 1 starts a subtree that runs through row 53 (1 to 29, 29
    // to 41, 41 to 49, 49 to 53), so its second child is 54.
    treeRoot.add(new TreeNode(0, 12, 4.531044961, 1, 54));
    treeRoot.add(new TreeNode(1, 11, 4.49470997, 2, 29));
    treeRoot.add(new TreeNode(2, 6, 1.592324973, 3, 18));
    treeRoot.add(new TreeNode(3, 1, 20.000000001, 4, 11));
    treeRoot.add(new TreeNode(4, 5, 1.573625089, 5, 8));
    treeRoot.add(new TreeNode(5, 7, 1.516779662, 6, 7));
    // First row with no children: the -1 values end the descent along this path, and only the
    // third argument carries data.
    treeRoot.add(new TreeNode(6, -1, 1.333366528, -1, -1));
    treeRoot.add(new TreeNode(7, -1, 2.169648649, -1, -1));
    // Row 8 has two childless children, 9 and 10, so its subtree is three rows long. Row 4
    // therefore names 8 as its second child, right after the rows 5, 6 and 7.
    treeRoot.add(new TreeNode(8, 4, 59.500000001, 9, 10));
    treeRoot.add(new TreeNode(9, -1, 1.792283658, -1, -1));
    treeRoot.add(new TreeNode(10, -1, 2.306092875, -1, -1));
    // Row 12 has childless children 13 and 14, so the subtree under 12 takes three rows and row
    // 11's second child is 15.
    treeRoot.add(new TreeNode(11, 4, 109.500000001, 12, 15));
    treeRoot.add(new TreeNode(12, 10, 1.055150033, 13, 14));
    treeRoot.add(new TreeNode(13, -1, 1.398224615, -1, -1));
    treeRoot.add(new TreeNode(14, -1, 1.583992836, -1, -1));
    treeRoot.add(new TreeNode(15, 5, 2.5969975, 16, 17));
    treeRoot.add(new TreeNode(16, -1, 1.600066667, -1, -1));
    treeRoot.add(new TreeNode(17, -1, 1.837774596, -1, -1));
    treeRoot.add(new TreeNode(18, 6, 1.895800830, 19, 24));
    treeRoot.add(new TreeNode(19, 8, 1.653475047, 20, 23));
    treeRoot.add(new TreeNode(20, 10, 1.591500045, 21, 22));
    treeRoot.add(new TreeNode(21, -1, 2.309667351, -1, -1));
    treeRoot.add(new TreeNode(22, -1, 2.056739755, -1, -1));
    treeRoot.add(new TreeNode(23, -1, 2.642783333, -1, -1));
    treeRoot.add(new TreeNode(24, 7, 2.575375081, 25, 28));
    treeRoot.add(new TreeNode(25, 5, 2.039286614, 26, 27));
    treeRoot.add(new TreeNode(26, -1, 2.311700976, -1, -1));
    treeRoot.add(new TreeNode(27, -1, 2.724749932, -1, -1));
    treeRoot.add(new TreeNode(28, -1, 3.333507089, -1, -1));
    // Row 30's subtree ends at 40 (30 to 38, then 39 and 40), so the second child of row 29 is 41.
    treeRoot.add(new TreeNode(29, 7, 2.321033956, 30, 41));
    treeRoot.add(new TreeNode(30, 5, 3.955167295, 31, 38));
    treeRoot.add(new TreeNode(31, 4, 28.500000001, 32, 35));
    treeRoot.add(new TreeNode(32, 8, 1.692980052, 33, 34));
    treeRoot.add(new TreeNode(33, -1, 1.623451254, -1, -1));
    treeRoot.add(new TreeNode(34, -1, 1.894301742, -1, -1));
    treeRoot.add(new TreeNode(35, 9, 1.052000047, 36, 37));
    treeRoot.add(new TreeNode(36, -1, 2.038131777, -1, -1));
    treeRoot.add(new TreeNode(37, -1, 2.480015050, -1, -1));
    treeRoot.add(new TreeNode(38, 7, 1.905062438, 39, 40));
    treeRoot.add(new TreeNode(39, -1, 3.659669325, -1, -1));
    treeRoot.add(new TreeNode(40, -1, 2.904800382, -1, -1));
    treeRoot.add(new TreeNode(41, 10, 1.644050003, 42, 49));
    treeRoot.add(new TreeNode(42, 5, 3.201447488, 43, 46));
    treeRoot.add(new TreeNode(43, 8, 1.391499997, 44, 45));
    treeRoot.add(new TreeNode(44, -1, 2.913280983, -1, -1));
    treeRoot.add(new TreeNode(45, -1, 2.499270078, -1, -1));
    treeRoot.add(new TreeNode(46, 0, 0.500000001, 47, 48));
    treeRoot.add(new TreeNode(47, -1, 3.304163420, -1, -1));
    treeRoot.add(new TreeNode(48, -1, 2.953360904, -1, -1));
    treeRoot.add(new TreeNode(49, 2, 0.004505626, 50, 53));
    treeRoot.add(new TreeNode(50, 5, 2.857140065, 51, 52));
    treeRoot.add(new TreeNode(51, -1, 3.484803160, -1, -1));
    treeRoot.add(new TreeNode(52, -1, 3.857780936, -1, -1));
    treeRoot.add(new TreeNode(53, -1, 3.142074776, -1, -1));
    // Second child of the root. Its subtree reaches to the end of the list (54 to 84, 84 to 94, 94
    // to 100, 100 to 104), so row 104 is the last row.
    treeRoot.add(new TreeNode(54, 10, 2.069399835, 55, 84));
    treeRoot.add(new TreeNode(55, 3, 0.046642215, 56, 71));
    treeRoot.add(new TreeNode(56, 6, 3.243099929, 57, 64));
    treeRoot.add(new TreeNode(57, 7, 2.357847215, 58, 61));
    treeRoot.add(new TreeNode(58, 9, 1.203974963, 59, 60));
    treeRoot.add(new TreeNode(59, -1, 2.039414264, -1, -1));
    treeRoot.add(new TreeNode(60, -1, 2.917579421, -1, -1));
    treeRoot.add(new TreeNode(61, 5, 3.420125009, 62, 63));
    treeRoot.add(new TreeNode(62, -1, 3.232089838, -1, -1));
    treeRoot.add(new TreeNode(63, -1, 4.101299987, -1, -1));
    treeRoot.add(new TreeNode(64, 7, 2.608103753, 65, 68));
    treeRoot.add(new TreeNode(65, 8, 1.668319942, 66, 67));
    treeRoot.add(new TreeNode(66, -1, 2.958432329, -1, -1));
    treeRoot.add(new TreeNode(67, -1, 3.476222354, -1, -1));
    treeRoot.add(new TreeNode(68, 4, 121.000000001, 69, 70));
    treeRoot.add(new TreeNode(69, -1, 3.916030789, -1, -1));
    treeRoot.add(new TreeNode(70, -1, 3.63162531, -1, -1));
    treeRoot.add(new TreeNode(71, 12, 4.546073438, 72, 77));
    treeRoot.add(new TreeNode(72, 5, 2.368217469, 73, 74));
    treeRoot.add(new TreeNode(73, -1, 1.912663023, -1, -1));
    treeRoot.add(new TreeNode(74, 5, 3.488115550, 75, 76));
    treeRoot.add(new TreeNode(75, -1, 2.539887722, -1, -1));
    treeRoot.add(new TreeNode(76, -1, 2.940472990, -1, -1));
    treeRoot.add(new TreeNode(77, 6, 1.928407193, 78, 81));
    treeRoot.add(new TreeNode(78, 1, 12.500000001, 79, 80));
    treeRoot.add(new TreeNode(79, -1, 3.135460612, -1, -1));
    treeRoot.add(new TreeNode(80, -1, 2.343083234, -1, -1));
    treeRoot.add(new TreeNode(81, 13, 119.500000001, 82, 83));
    treeRoot.add(new TreeNode(82, -1, 3.469021013, -1, -1));
    treeRoot.add(new TreeNode(83, -1, 3.153676032, -1, -1));
    // Row 85's subtree covers 85 through 93, and 93 is a childless row, so 84's second child is
    // 94.
    treeRoot.add(new TreeNode(84, 4, 50.500000001, 85, 94));
    treeRoot.add(new TreeNode(85, 12, 4.557516576, 86, 93));
    treeRoot.add(new TreeNode(86, 10, 3.266950131, 87, 90));
    treeRoot.add(new TreeNode(87, 7, 3.924049855, 88, 89));
    treeRoot.add(new TreeNode(88, -1, 3.167481176, -1, -1));
    treeRoot.add(new TreeNode(89, -1, 3.675463546, -1, -1));
    treeRoot.add(new TreeNode(90, 4, 27.500000001, 91, 92));
    treeRoot.add(new TreeNode(91, -1, 3.244462520, -1, -1));
    treeRoot.add(new TreeNode(92, -1, 3.803860105, -1, -1));
    treeRoot.add(new TreeNode(93, -1, 4.720285714, -1, -1));
    treeRoot.add(new TreeNode(94, 10, 3.913800002, 95, 100));
    treeRoot.add(new TreeNode(95, 1, 10.500000001, 96, 99));
    treeRoot.add(new TreeNode(96, 5, 3.524195672, 97, 98));
    treeRoot.add(new TreeNode(97, -1, 4.056709632, -1, -1));
    treeRoot.add(new TreeNode(98, -1, 4.330556593, -1, -1));
    treeRoot.add(new TreeNode(99, -1, 3.417034553, -1, -1));
    // Row 101 covers 101 to 103, so 100's second child is 104, which has no children.
    treeRoot.add(new TreeNode(100, 5, 4.447410108, 101, 104));
    treeRoot.add(new TreeNode(101, 5, 4.276326657, 102, 103));
    treeRoot.add(new TreeNode(102, -1, 4.512811188, -1, -1));
    treeRoot.add(new TreeNode(103, -1, 4.860374215, -1, -1));
    // Last row. The list holds 105 rows: 52 with two children and 53 without, one more childless
    // row than rows with children, as in any binary tree where each node has either two children
    // or none.
    treeRoot.add(new TreeNode(104, -1, 4.439974634, -1, -1));
    return treeRoot;
  }
}
