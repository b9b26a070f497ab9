/*
 * Builds a second fixed binary tree in the same flat TreeNode layout, one row per entry in
 * depth-first order. Each row's first argument equals its position in the list. Rows with -1 in
 * the fourth and fifth arguments also have -1 as the second and have no children. In every other
 * row, the fourth argument is the row's own number plus one, and the fifth is the first row after
 * that child's whole subtree. The shape and the values differ from the other sample, but the
 * numbering rules are the same.
 */
package app.tree.data;

import app.tree.TreeNode;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; each tree lives only in a list returned by getNodes.
 */
public class SampleTreeTwo {
  /**
   * Creates and fills a new ArrayList on every call, so callers do not share rows through this
   * list. The add calls must stay in order: child numbers are row positions, and inserting or
   * deleting one row shifts every number after it.
   */
  public List<TreeNode> getNodes() {
    List<TreeNode> treeRoot = new ArrayList<>();
    // Root row, referenced by no other row. Its first child's subtree runs from 1 through 57 (1 to
    // 31, 31 to 47, 47 to 51, 51 to 55, 55 to 57), so the second child is 58.
    treeRoot.add(new TreeNode(0, 10, 2.004050017, 1, 58));
    treeRoot.add(new TreeNode(1, 7, 1.756824971, 2, 31));
    treeRoot.add(new TreeNode(2, 11, 4.506019593, 3, 18));
    treeRoot.add(new TreeNode(3, 8, 1.068000079, 4, 11));
    // Row 4 has first child 5, whose children 6 and 7 have no children. The next free row after
    // that subtree is 8, which becomes 4's second child.
    treeRoot.add(new TreeNode(4, 4, 127.000000001, 5, 8));
    treeRoot.add(new TreeNode(5, 3, 0.027932962, 6, 7));
    treeRoot.add(new TreeNode(6, -1, 1.663729368, -1, -1));
    treeRoot.add(new TreeNode(7, -1, 1.382271407, -1, -1));
    treeRoot.add(new TreeNode(8, 9, 1.049499990, 9, 10));
    treeRoot.add(new TreeNode(9, -1, 2.008721645, -1, -1));
    treeRoot.add(new TreeNode(10, -1, 1.648537805, -1, -1));
    treeRoot.add(new TreeNode(11, 3, 0.167039112, 12, 15));
    treeRoot.add(new TreeNode(12, 8, 1.591500045, 13, 14));
    treeRoot.add(new TreeNode(13, -1, 2.335675298, -1, -1));
    treeRoot.add(new TreeNode(14, -1, 1.919850216, -1, -1));
    treeRoot.add(new TreeNode(15, 10, 1.616250039, 16, 17));
    treeRoot.add(new TreeNode(16, -1, 1.703054032, -1, -1));
    treeRoot.add(new TreeNode(17, -1, 2.267202335, -1, -1));
    treeRoot.add(new TreeNode(18, 5, 2.884399892, 19, 24));
    treeRoot.add(new TreeNode(19, 9, 1.239699961, 20, 23));
    treeRoot.add(new TreeNode(20, 11, 4.542891503, 21, 22));
    treeRoot.add(new TreeNode(21, -1, 2.096749473, -1, -1));
    treeRoot.add(new TreeNode(22, -1, 1.572346212, -1, -1));
    treeRoot.add(new TreeNode(23, -1, 2.446506948, -1, -1));
    // Row 24 points to 25 and 28, and 28's children 29 and 30 end the subtree under row 18. Row 1
    // therefore names 31, one past row 30, as its second child.
    treeRoot.add(new TreeNode(24, 1, 9.000000001, 25, 28));
    treeRoot.add(new TreeNode(25, 6, 2.998242618, 26, 27));
    treeRoot.add(new TreeNode(26, -1, 3.406142857, -1, -1));
    treeRoot.add(new TreeNode(27, -1, 2.873813612, -1, -1));
    treeRoot.add(new TreeNode(28, 4, 29.500000001, 29, 30));
    treeRoot.add(new TreeNode(29, -1, 1.879795038, -1, -1));
    treeRoot.add(new TreeNode(30, -1, 2.387015181, -1, -1));
    treeRoot.add(new TreeNode(31, 12, 4.531044961, 32, 47));
    treeRoot.add(new TreeNode(32, 5, 2.688066484, 33, 40));
    treeRoot.add(new TreeNode(33, 13, 90.000000001, 34, 37));
    treeRoot.add(new TreeNode(34, 12, 4.405127526, 35, 36));
    treeRoot.add(new TreeNode(35, -1, 2.650324796, -1, -1));
    treeRoot.add(new TreeNode(36, -1, 2.196021563, -1, -1));
    treeRoot.add(new TreeNode(37, 6, 2.148262502, 38, 39));
    treeRoot.add(new TreeNode(38, -1, 2.274857769, -1, -1));
    treeRoot.add(new TreeNode(39, -1, 2.894255714, -1, -1));
    treeRoot.add(new TreeNode(40, 3, 0.036073417, 41, 44));
    treeRoot.add(new TreeNode(41, 9, 1.076400043, 42, 43));
    treeRoot.add(new TreeNode(42, -1, 2.781721097, -1, -1));
    treeRoot.add(new TreeNode(43, -1, 3.278480820, -1, -1));
    treeRoot.add(new TreeNode(44, 0, 1.500000001, 45, 46));
    treeRoot.add(new TreeNode(45, -1, 2.743858457, -1, -1));
    treeRoot.add(new TreeNode(46, -1, 2.341865041, -1, -1));
    // Rows 48 and 89 share the same second and third arguments but sit in different subtrees, so
    // the tree does not rely on these value pairs being unique.
    treeRoot.add(new TreeNode(47, 4, 28.500000001, 48, 51));
    treeRoot.add(new TreeNode(48, 2, 0.025141244, 49, 50));
    treeRoot.add(new TreeNode(49, -1, 2.602923791, -1, -1));
    treeRoot.add(new TreeNode(50, -1, 2.259576773, -1, -1));
    treeRoot.add(new TreeNode(51, 4, 178.500000001, 52, 55));
    treeRoot.add(new TreeNode(52, 7, 3.230803491, 53, 54));
    treeRoot.add(new TreeNode(53, -1, 2.944671633, -1, -1));
    treeRoot.add(new TreeNode(54, -1, 3.409250271, -1, -1));
    treeRoot.add(new TreeNode(55, 8, 1.476939918, 56, 57));
    treeRoot.add(new TreeNode(56, -1, 3.411510426, -1, -1));
    treeRoot.add(new TreeNode(57, -1, 3.656296180, -1, -1));
    // Second child of the root. Row 59's subtree spans 59 through 87 (59 to 75, 75 to 81, 81 to
    // 85, 85 to 87), which places this row's second child at 88.
    treeRoot.add(new TreeNode(58, 1, 2.500000001, 59, 88));
    treeRoot.add(new TreeNode(59, 10, 3.226999999, 60, 75));
    treeRoot.add(new TreeNode(60, 7, 3.361064912, 61, 68));
    treeRoot.add(new TreeNode(61, 10, 2.365000011, 62, 65));
    treeRoot.add(new TreeNode(62, 11, 4.552187921, 63, 64));
    treeRoot.add(new TreeNode(63, -1, 3.414643261, -1, -1));
    treeRoot.add(new TreeNode(64, -1, 3.767324603, -1, -1));
    treeRoot.add(new TreeNode(65, 9, 2.413100005, 66, 67));
    treeRoot.add(new TreeNode(66, -1, 4.241741863, -1, -1));
    treeRoot.add(new TreeNode(67, -1, 3.921027301, -1, -1));
    treeRoot.add(new TreeNode(68, 9, 2.489500047, 69, 72));
    treeRoot.add(new TreeNode(69, 4, 119.500000001, 70, 71));
    treeRoot.add(new TreeNode(70, -1, 4.095890301, -1, -1));
    treeRoot.add(new TreeNode(71, -1, 4.406220355, -1, -1));
    treeRoot.add(new TreeNode(72, 8, 2.693880082, 73, 74));
    treeRoot.add(new TreeNode(73, -1, 4.568620340, -1, -1));
    treeRoot.add(new TreeNode(74, -1, 4.299719077, -1, -1));
    treeRoot.add(new TreeNode(75, 8, 4.266499997, 76, 81));
    treeRoot.add(new TreeNode(76, 9, 2.926825048, 77, 78));
    treeRoot.add(new TreeNode(77, -1, 4.400473064, -1, -1));
    // Row 78 is the second child of 76, with childless rows 79 and 80 below it. This path (0, 58,
    // 59, 75, 76, 78) is one of the longer runs from the root.
    treeRoot.add(new TreeNode(78, 5, 3.782675029, 79, 80));
    treeRoot.add(new TreeNode(79, -1, 4.462744818, -1, -1));
    treeRoot.add(new TreeNode(80, -1, 4.570967349, -1, -1));
    treeRoot.add(new TreeNode(81, 6, 4.406665326, 82, 85));
    treeRoot.add(new TreeNode(82, 4, 150.000000001, 83, 84));
    treeRoot.add(new TreeNode(83, -1, 4.798446575, -1, -1));
    treeRoot.add(new TreeNode(84, -1, 4.845820378, -1, -1));
    treeRoot.add(new TreeNode(85, 13, 89.500000001, 86, 87));
    treeRoot.add(new TreeNode(86, -1, 4.900371429, -1, -1));
    treeRoot.add(new TreeNode(87, -1, 4.933181083, -1, -1));
    // Row 89's subtree covers 89 through 99 (89 to 97, then 98 and 99), so this row's second child
    // is 100.
    treeRoot.add(new TreeNode(88, 4, 21.000000001, 89, 100));
    treeRoot.add(new TreeNode(89, 2, 0.025141244, 90, 97));
    treeRoot.add(new TreeNode(90, 3, 0.161016942, 91, 94));
    treeRoot.add(new TreeNode(91, 10, 3.921500207, 92, 93));
    treeRoot.add(new TreeNode(92, -1, 3.317562279, -1, -1));
    treeRoot.add(new TreeNode(93, -1, 3.741629968, -1, -1));
    treeRoot.add(new TreeNode(94, 6, 3.455393315, 95, 96));
    treeRoot.add(new TreeNode(95, -1, 2.868899333, -1, -1));
    treeRoot.add(new TreeNode(96, -1, 3.263823625, -1, -1));
    treeRoot.add(new TreeNode(97, 4, 15.000000001, 98, 99));
    treeRoot.add(new TreeNode(98, -1, 2.535298701, -1, -1));
    treeRoot.add(new TreeNode(99, -1, 2.962541736, -1, -1));
    treeRoot.add(new TreeNode(100, 10, 3.348700048, 101, 108));
    treeRoot.add(new TreeNode(101, 3, 0.066306443, 102, 105));
    treeRoot.add(new TreeNode(102, 11, 4.546288491, 103, 104));
    treeRoot.add(new TreeNode(103, -1, 3.957987143, -1, -1));
    treeRoot.add(new TreeNode(104, -1, 3.709227815, -1, -1));
    treeRoot.add(new TreeNode(105, 7, 3.048821927, 106, 107));
    treeRoot.add(new TreeNode(106, -1, 3.017456940, -1, -1));
    treeRoot.add(new TreeNode(107, -1, 3.332080813, -1, -1));
    // Row 109 has childless children 110 and 111, so 108's second child is 112.
    treeRoot.add(new TreeNode(108, 11, 4.556499959, 109, 112));
    treeRoot.add(new TreeNode(109, 0, 1.500000001, 110, 111));
    treeRoot.add(new TreeNode(110, -1, 3.998891743, -1, -1));
    treeRoot.add(new TreeNode(111, -1, 3.307422423, -1, -1));
    // Last row, closing the subtree of row 100. The list holds 113 rows: 56 with two children and
    // 57 without.
    treeRoot.add(new TreeNode(112, -1, 4.386221800, -1, -1));
    return treeRoot;
  }
}
