/*
 * Returns a fixed binary decision tree as a flat list, where each entry holds an id, a feature
 * index, a number and two child ids. Entries are added in depth-first pre-order, so each id equals
 * its position in the list and a child id can be looked up with List.get. The left child of every
 * split node is the very next entry, and its right child comes right after the whole left subtree.
 * The method reads no input and keeps no state, so every call gives the same 99 node values.
 */
package app.tree.data;

import app.tree.TreeNode;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields or constructor of its own, so the whole tree lives in the literal entries of
 * buildNodes; the split feature indices there range from 0 to 12.
 */
public class DecisionTreeA {
    // Builds the nodes of a binary decision tree; leaves have feature -1 and no children (-1, -1)
    public List<TreeNode> buildNodes() {
        // A new ArrayList and new TreeNode objects are made on each call, so the caller owns the
        // result and changes to it do not reach later calls.
        List<TreeNode> nodes = new ArrayList<TreeNode>();
        // Node 0 is the root, and its right child 48 shows that ids 1 through 47 (47 entries) form
        // its left subtree. Adding, removing or reordering an entry shifts every later id, so each
        // child id after that point would need renumbering.
        nodes.add(new TreeNode(0, 7, 2.677027465, 1, 48));
        nodes.add(new TreeNode( 1, 6, 2.193854571, 2, 25));
        nodes.add(new TreeNode( 2, 12, 4.506183148, 3, 18));
        nodes.add(new TreeNode( 3, 6, 1.289548398, 4, 11));
        nodes.add(new TreeNode( 4, 10, 1.04949999, 5, 8));
        nodes.add(new TreeNode( 5, 6, 1.049304963, 6, 7));
        // Following left children from the root gives 0, 1, 2, 3, 4, 5 and then this leaf, six
        // splits deep; a leaf keeps only its number in the third position.
        nodes.add(new TreeNode( 6, -1, 2.287696353, -1, -1 ));
        nodes.add(new TreeNode( 7, -1, 1.970948208, -1, -1 ));
        nodes.add(new TreeNode( 8, 10, 1.072449924, 9, 10));
        nodes.add(new TreeNode( 9, -1, 1.525216621, -1, -1 ));
        nodes.add(new TreeNode( 10, -1, 2.036591564, -1, -1 ));
        nodes.add(new TreeNode( 11, 3, 0.18474576, 12, 15));
        nodes.add(new TreeNode( 12, 3, 0.117039115, 13, 14));
        nodes.add(new TreeNode( 13, -1, 2.093143388, -1, -1 ));
        nodes.add(new TreeNode( 14, -1, 2.536261834, -1, -1 ));
        nodes.add(new TreeNode( 15, 5, 2.754237414, 16, 17));
        nodes.add(new TreeNode( 16, -1, 1.441118495, -1, -1 ));
        nodes.add(new TreeNode( 17, -1, 2.069149254, -1, -1 ));
        // Worked layout: node 18 has leaf 19 on its left, so its right child is 20. Node 20's left
        // child 21 has the two leaves 22 and 23, which pushes 20's right child to 24 = 21 + 3.
        nodes.add(new TreeNode( 18, 4, 37.500000001, 19, 20));
        nodes.add(new TreeNode( 19, -1, 1.868986348, -1, -1 ));
        nodes.add(new TreeNode( 20, 0, 2.500000001, 21, 24));
        nodes.add(new TreeNode( 21, 7, 2.57036686, 22, 23));
        nodes.add(new TreeNode( 22, -1, 2.434907178, -1, -1 ));
        nodes.add(new TreeNode( 23, -1, 2.95101433, -1, -1 ));
        nodes.add(new TreeNode( 24, -1, 1.969601178, -1, -1 ));
        nodes.add(new TreeNode( 25, 10, 1.641399981, 26, 37));
        nodes.add(new TreeNode( 26, 0, 1.500000001, 27, 34));
        nodes.add(new TreeNode( 27, 9, 1.058000089, 28, 31));
        nodes.add(new TreeNode( 28, 5, 2.503859521, 29, 30));
        nodes.add(new TreeNode( 29, -1, 2.194386187, -1, -1 ));
        nodes.add(new TreeNode( 30, -1, 2.529539306, -1, -1 ));
        nodes.add(new TreeNode( 31, 10, 1.336400033, 32, 33));
        nodes.add(new TreeNode( 32, -1, 3.272437846, -1, -1 ));
        nodes.add(new TreeNode( 33, -1, 2.681791163, -1, -1 ));
        nodes.add(new TreeNode( 34, 4, 34.000000001, 35, 36));
        nodes.add(new TreeNode( 35, -1, 1.686488741, -1, -1 ));
        nodes.add(new TreeNode( 36, -1, 2.211091393, -1, -1 ));
        nodes.add(new TreeNode( 37, 0, 1.500000001, 38, 45));
        nodes.add(new TreeNode( 38, 8, 2.107599975, 39, 42));
        nodes.add(new TreeNode( 39, 10, 1.717000009, 40, 41));
        nodes.add(new TreeNode( 40, -1, 3.475771314, -1, -1 ));
        nodes.add(new TreeNode( 41, -1, 3.160862588, -1, -1 ));
        nodes.add(new TreeNode( 42, 6, 3.696811915, 43, 44));
        nodes.add(new TreeNode( 43, -1, 3.523494851, -1, -1 ));
        nodes.add(new TreeNode( 44, -1, 3.833501389, -1, -1 ));
        nodes.add(new TreeNode( 45, 3, 0.076290936, 46, 47));
        nodes.add(new TreeNode( 46, -1, 2.45840888, -1, -1 ));
        nodes.add(new TreeNode( 47, -1, 2.878108638, -1, -1 ));
        // Start of the root's right subtree, which runs from here to the last entry, 98, for 51
        // nodes.
        nodes.add(new TreeNode( 48, 12, 4.558548928, 49, 80));
        nodes.add(new TreeNode( 49, 3, 0.052814485, 50, 65));
        nodes.add(new TreeNode( 50, 10, 1.984600068, 51, 58));
        nodes.add(new TreeNode( 51, 5, 3.59665084, 52, 55));
        nodes.add(new TreeNode( 52, 12, 4.552227021, 53, 54));
        nodes.add(new TreeNode( 53, -1, 3.214743028, -1, -1 ));
        nodes.add(new TreeNode( 54, -1, 3.556266126, -1, -1 ));
        nodes.add(new TreeNode( 55, 6, 3.186297179, 56, 57));
        nodes.add(new TreeNode( 56, -1, 4.301802487, -1, -1 ));
        nodes.add(new TreeNode( 57, -1, 3.864612256, -1, -1 ));
        nodes.add(new TreeNode( 58, 7, 3.350980283, 59, 62));
        nodes.add(new TreeNode( 59, 5, 2.943708421, 60, 61));
        nodes.add(new TreeNode( 60, -1, 3.408348188, -1, -1 ));
        nodes.add(new TreeNode( 61, -1, 3.857082782, -1, -1 ));
        nodes.add(new TreeNode( 62, 7, 4.006322862, 63, 64));
        nodes.add(new TreeNode( 63, -1, 4.246303392, -1, -1 ));
        nodes.add(new TreeNode( 64, -1, 4.538678356, -1, -1 ));
        nodes.add(new TreeNode( 65, 7, 3.571695329, 66, 73));
        nodes.add(new TreeNode( 66, 5, 3.351966859, 67, 70));
        nodes.add(new TreeNode( 67, 11, 4.539322377, 68, 69));
        nodes.add(new TreeNode( 68, -1, 2.521086602, -1, -1 ));
        nodes.add(new TreeNode( 69, -1, 3.095502131, -1, -1 ));
        nodes.add(new TreeNode( 70, 12, 4.544531823, 71, 72));
        nodes.add(new TreeNode( 71, -1, 3.060124185, -1, -1 ));
        nodes.add(new TreeNode( 72, -1, 3.473484314, -1, -1 ));
        nodes.add(new TreeNode( 73, 0, 1.500000001, 74, 77));
        nodes.add(new TreeNode( 74, 6, 2.992212297, 75, 76));
        nodes.add(new TreeNode( 75, -1, 3.337569036, -1, -1 ));
        nodes.add(new TreeNode( 76, -1, 3.7529099, -1, -1 ));
        nodes.add(new TreeNode( 77, 6, 3.63642788, 78, 79));
        nodes.add(new TreeNode( 78, -1, 2.725649152, -1, -1 ));
        nodes.add(new TreeNode( 79, -1, 3.311454929, -1, -1 ));
        nodes.add(new TreeNode( 80, 5, 4.376275064, 81, 92));
        nodes.add(new TreeNode( 81, 10, 3.745899917, 82, 85));
        nodes.add(new TreeNode( 82, 8, 2.690000058, 83, 84));
        nodes.add(new TreeNode( 83, -1, 4.489738376, -1, -1 ));
        nodes.add(new TreeNode( 84, -1, 4.34375, -1, -1 ));
        nodes.add(new TreeNode( 85, 6, 4.285574914, 86, 89));
        // Nodes 85 and 86 both test feature 6, and 86 is 85's left child, so a single path may
        // test the same feature more than once with different numbers.
        nodes.add(new TreeNode( 86, 6, 4.220125199, 87, 88));
        nodes.add(new TreeNode( 87, -1, 4.70825603, -1, -1 ));
        nodes.add(new TreeNode( 88, -1, 4.501511022, -1, -1 ));
        nodes.add(new TreeNode( 89, 6, 4.3357749, 90, 91));
        nodes.add(new TreeNode( 90, -1, 4.752024242, -1, -1 ));
        nodes.add(new TreeNode( 91, -1, 4.659894697, -1, -1 ));
        nodes.add(new TreeNode( 92, 7, 4.399856092, 93, 94));
        nodes.add(new TreeNode( 93, -1, 4.829189505, -1, -1 ));
        nodes.add(new TreeNode( 94, 9, 4.431499959, 95, 98));
        nodes.add(new TreeNode( 95, 9, 4.390424729, 96, 97));
        nodes.add(new TreeNode( 96, -1, 4.911971429, -1, -1 ));
        nodes.add(new TreeNode( 97, -1, 4.95708544, -1, -1 ));
        nodes.add(new TreeNode( 98, -1, 4.854499353, -1, -1 ));
        // The list holds 99 entries: 49 split nodes and 50 leaves, since every split node names
        // two children and every leaf names none.
        return nodes;
    }
}
