/*
 * Builds, on each call, a fixed list of 111 TreeNode objects that lay out one binary
 * classification tree as a flat array. Each entry's first argument equals its position in the
 * list. Entries with -1 as the second, fourth and fifth arguments link to nothing. Every other
 * entry links to two later entries through its fourth and fifth arguments. The order is
 * depth-first: the fourth argument is always the next position, and the fifth is the position just
 * past the whole branch that the fourth one starts.
 */
package app.tree.data;

import app.tree.TreeNode;
import java.util.ArrayList;
import java.util.List;

// 111 objects simulating the tree nodes 
public class TreeNodeListOne {

	/**
	 * This method loads the classification tree (111 nodes) into a list.
	 * 
	 * @return the list containing the set of nodes
	 */
	public List<TreeNode> loadNodes() {

		// A new list and new nodes are made on every call, so a caller can change what it gets
		// back without affecting later calls. The add order must not change, because links between
		// entries rely on each first argument matching its list position.
		List<TreeNode> nodes = new ArrayList<TreeNode>();

		// Instantiate the Tree Nodes

		nodes.add(new TreeNode(0, 7, 3.337878943, 1, 58));
		// The root at position 0 links to 1 and 58, so entries 1 to 57 form its first branch and
		// entries 58 to 110 form its second.
		nodes.add(new TreeNode(1, 11, 4.502683641, 2, 29));
		nodes.add(new TreeNode(2, 2, 0.007511149, 3, 14));
		nodes.add(new TreeNode(3, 8, 1.593384982, 4, 11));
		nodes.add(new TreeNode(4, 5, 1.851974608, 5, 8));
		nodes.add(new TreeNode(5, 6, 2.06388259, 6, 7));
		// Following only fourth arguments from the root gives 0, 1, 2, 3, 4, 5, 6, and entry 6 is
		// the first entry with no links.
		nodes.add(new TreeNode(6, -1, 1.950656199, -1, -1));
		nodes.add(new TreeNode(7, -1, 2.499053523, -1, -1));
		// The fifth argument is found by skipping the first branch. For example, entry 4 links to
		// 5, and entry 5 spans positions 5 to 7, so entry 4's fifth argument is 8.
		nodes.add(new TreeNode(8, 12, 4.519801141, 9, 10));
		nodes.add(new TreeNode(9, -1, 2.504053662, -1, -1));
		nodes.add(new TreeNode(10, -1, 2.121267042, -1, -1));
		nodes.add(new TreeNode(11, 7, 3.072584868, 12, 13));
		nodes.add(new TreeNode(12, -1, 2.90545106, -1, -1));
		nodes.add(new TreeNode(13, -1, 3.355053333, -1, -1));
		nodes.add(new TreeNode(14, 7, 1.597821475, 15, 22));
		nodes.add(new TreeNode(15, 11, 4.473283292, 16, 19));
		nodes.add(new TreeNode(16, 10, 1.055150033, 17, 18));
		nodes.add(new TreeNode(17, -1, 1.530925632, -1, -1));
		nodes.add(new TreeNode(18, -1, 1.63709641, -1, -1));
		nodes.add(new TreeNode(19, 11, 4.474811555, 20, 21));
		nodes.add(new TreeNode(20, -1, 1.258698083, -1, -1));
		nodes.add(new TreeNode(21, -1, 1.525230769, -1, -1));
		nodes.add(new TreeNode(22, 1, 19.500000001, 23, 26));
		nodes.add(new TreeNode(23, 10, 1.052000047, 24, 25));
		nodes.add(new TreeNode(24, -1, 2.10415, -1, -1));
		nodes.add(new TreeNode(25, -1, 2.549105479, -1, -1));
		nodes.add(new TreeNode(26, 10, 1.607450009, 27, 28));
		nodes.add(new TreeNode(27, -1, 1.869839421, -1, -1));
		nodes.add(new TreeNode(28, -1, 2.225123911, -1, -1));
		// Entry 1's fifth argument points here because its first branch covers positions 2 to 28.
		// This entry's own first branch covers 30 to 44, which is why its fifth argument is 45.
		nodes.add(new TreeNode(29, 7, 2.30436206, 30, 45));
		nodes.add(new TreeNode(30, 1, 10.666666032, 31, 38));
		nodes.add(new TreeNode(31, 8, 1.056689979, 32, 35));
		// Among the linked entries in this list, the second argument runs from 0 (entry 45) up to
		// 13 (here and at entries 39, 50 and 99).
		nodes.add(new TreeNode(32, 13, 143.500000001, 33, 34));
		nodes.add(new TreeNode(33, -1, 2.129161917, -1, -1));
		nodes.add(new TreeNode(34, -1, 2.675891303, -1, -1));
		nodes.add(new TreeNode(35, 5, 2.564894916, 36, 37));
		nodes.add(new TreeNode(36, -1, 2.73053463, -1, -1));
		nodes.add(new TreeNode(37, -1, 3.215248754, -1, -1));
		nodes.add(new TreeNode(38, 8, 1.630500079, 39, 42));
		nodes.add(new TreeNode(39, 13, 179.500000001, 40, 41));
		nodes.add(new TreeNode(40, -1, 1.894356856, -1, -1));
		nodes.add(new TreeNode(41, -1, 1.571908983, -1, -1));
		nodes.add(new TreeNode(42, 3, 0.307017566, 43, 44));
		nodes.add(new TreeNode(43, -1, 2.870074316, -1, -1));
		nodes.add(new TreeNode(44, -1, 1.884529958, -1, -1));
		nodes.add(new TreeNode(45, 0, 0.500000001, 46, 53));
		nodes.add(new TreeNode(46, 10, 1.987499953, 47, 50));
		nodes.add(new TreeNode(47, 4, 179.500000001, 48, 49));
		nodes.add(new TreeNode(48, -1, 3.048206937, -1, -1));
		nodes.add(new TreeNode(49, -1, 3.432387655, -1, -1));
		nodes.add(new TreeNode(50, 13, 58.000000001, 51, 52));
		nodes.add(new TreeNode(51, -1, 3.451480805, -1, -1));
		nodes.add(new TreeNode(52, -1, 3.917258153, -1, -1));
		nodes.add(new TreeNode(53, 2, 0.004474761, 54, 55));
		nodes.add(new TreeNode(54, -1, 3.454764937, -1, -1));
		nodes.add(new TreeNode(55, 8, 2.35231495, 56, 57));
		nodes.add(new TreeNode(56, -1, 2.758392889, -1, -1));
		nodes.add(new TreeNode(57, -1, 3.207254869, -1, -1));
		// This is the root's second branch, so its whole subtree runs from 58 to the last entry at
		// 110.
		nodes.add(new TreeNode(58, 3, 0.052202423, 59, 90));
		nodes.add(new TreeNode(59, 8, 2.02997017, 60, 75));
		nodes.add(new TreeNode(60, 10, 1.615999938, 61, 68));
		nodes.add(new TreeNode(61, 6, 1.848361732, 62, 65));
		nodes.add(new TreeNode(62, 8, 1.051, 63, 64));
		nodes.add(new TreeNode(63, -1, 2.846996156, -1, -1));
		nodes.add(new TreeNode(64, -1, 3.305397608, -1, -1));
		nodes.add(new TreeNode(65, 5, 1.136938454, 66, 67));
		nodes.add(new TreeNode(66, -1, 3.205979827, -1, -1));
		nodes.add(new TreeNode(67, -1, 3.702936746, -1, -1));
		nodes.add(new TreeNode(68, 6, 3.839517356, 69, 72));
		nodes.add(new TreeNode(69, 5, 3.24532509, 70, 71));
		nodes.add(new TreeNode(70, -1, 3.745165582, -1, -1));
		nodes.add(new TreeNode(71, -1, 4.163367477, -1, -1));
		nodes.add(new TreeNode(72, 5, 2.987249852, 73, 74));
		nodes.add(new TreeNode(73, -1, 4.049276009, -1, -1));
		nodes.add(new TreeNode(74, -1, 4.356896846, -1, -1));
		nodes.add(new TreeNode(75, 10, 3.913800002, 76, 83));
		nodes.add(new TreeNode(76, 5, 4.112225057, 77, 80));
		nodes.add(new TreeNode(77, 10, 2.198699952, 78, 79));
		nodes.add(new TreeNode(78, -1, 4.031490064, -1, -1));
		nodes.add(new TreeNode(79, -1, 4.284466814, -1, -1));
		nodes.add(new TreeNode(80, 7, 4.006985665, 81, 82));
		nodes.add(new TreeNode(81, -1, 4.401415742, -1, -1));
		nodes.add(new TreeNode(82, -1, 4.664250839, -1, -1));
		nodes.add(new TreeNode(83, 5, 4.352874757, 84, 87));
		nodes.add(new TreeNode(84, 9, 3.907150031, 85, 86));
		nodes.add(new TreeNode(85, -1, 4.627856433, -1, -1));
		nodes.add(new TreeNode(86, -1, 4.737817695, -1, -1));
		nodes.add(new TreeNode(87, 9, 4.390424729, 88, 89));
		nodes.add(new TreeNode(88, -1, 4.838332098, -1, -1));
		nodes.add(new TreeNode(89, -1, 4.936100312, -1, -1));
		nodes.add(new TreeNode(90, 9, 3.188499929, 91, 102));
		nodes.add(new TreeNode(91, 10, 1.592499972, 92, 95));
		nodes.add(new TreeNode(92, 6, 1.664253355, 93, 94));
		nodes.add(new TreeNode(93, -1, 2.41065098, -1, -1));
		nodes.add(new TreeNode(94, -1, 2.953858721, -1, -1));
		nodes.add(new TreeNode(95, 2, 0.016807911, 96, 99));
		nodes.add(new TreeNode(96, 2, 0.003766836, 97, 98));
		nodes.add(new TreeNode(97, -1, 3.780492626, -1, -1));
		nodes.add(new TreeNode(98, -1, 3.394904379, -1, -1));
		nodes.add(new TreeNode(99, 13, 59.500000001, 100, 101));
		nodes.add(new TreeNode(100, -1, 3.27642715, -1, -1));
		nodes.add(new TreeNode(101, -1, 2.886982759, -1, -1));
		// This branch is uneven. Its first link, 103, spans 103 to 109, while its second link,
		// 110, is a single entry with no links.
		nodes.add(new TreeNode(102, 5, 4.510180474, 103, 110));
		nodes.add(new TreeNode(103, 4, 20.500000001, 104, 107));
		nodes.add(new TreeNode(104, 4, 14.500000001, 105, 106));
		nodes.add(new TreeNode(105, -1, 3.334668124, -1, -1));
		nodes.add(new TreeNode(106, -1, 3.07205585, -1, -1));
		nodes.add(new TreeNode(107, 12, 4.556499959, 108, 109));
		nodes.add(new TreeNode(108, -1, 3.878044779, -1, -1));
		nodes.add(new TreeNode(109, -1, 4.732228196, -1, -1));
		// As the last entry, position 110 is one less than the list size, which is how the count
		// of 111 comes about.
		nodes.add(new TreeNode(110, -1, 3.279976755, -1, -1));
		
		// The caller receives the list in depth-first order, with position equal to each entry's
		// first argument.
		return nodes;

	}
}
