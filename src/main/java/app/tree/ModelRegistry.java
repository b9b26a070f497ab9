/*
 * Maps an integer type id to one of twenty builder classes and returns the List<TreeNode> that
 * builder produces. Each call creates a fresh builder. The builders expose differently named
 * methods (buildNodes, getNodes, createNodes, loadNodes), so each case calls its builder's own
 * method.
 */
package app.tree;

import app.tree.data.DecisionTreeA;
import app.tree.data.DecisionTreeB;
import app.tree.data.DecisionTreeTableA;
import app.tree.data.DecisionTreeTableB;
import app.tree.data.NodeTableA;
import app.tree.data.NodeTableA2;
import app.tree.data.NodeTableB;
import app.tree.data.NodeTableB2;
import app.tree.data.SampleTreeOne;
import app.tree.data.SampleTreeTwo;
import app.tree.data.TreeDataPrimary;
import app.tree.data.TreeDataSecondary;
import app.tree.data.TreeFixtureA;
import app.tree.data.TreeFixtureB;
import app.tree.data.TreeNodeListOne;
import app.tree.data.TreeNodeListTwo;
import app.tree.data.TreeNodesOne;
import app.tree.data.TreeNodesTwo;
import app.tree.data.TreeTableA;
import app.tree.data.TreeTableB;

import java.util.Collections;
import java.util.List;

/**
 * ModelRegistry provides a single point to create decision tree models based on integer ids.
 */
public class ModelRegistry {

    /**
     * Ids 1 to 20 each select exactly one builder: an odd id takes the A, One or Primary variant,
     * and the next even id takes its B, Two or Secondary partner. Any other id returns
     * Collections.emptyList(), which is immutable, so adding to it throws
     * UnsupportedOperationException.
     */
    public List<TreeNode> createModels(int type) {
        switch (type) {
            case 1:
                return new TreeTableA().buildNodes();
            case 2:
                return new TreeTableB().buildNodes();
            case 3:
                return new SampleTreeOne().getNodes();
            case 4:
                return new SampleTreeTwo().getNodes();
            case 5:
                return new NodeTableA().buildNodes();
            case 6:
                return new NodeTableB().buildNodes();
            case 7:
                return new DecisionTreeA().buildNodes();
            case 8:
                return new DecisionTreeB().buildNodes();
            case 9:
                return new NodeTableA2().buildNodes();
            case 10:
                return new NodeTableB2().buildNodes();
            case 11:
                return new DecisionTreeTableA().createNodes();
            case 12:
                return new DecisionTreeTableB().createNodes();
            case 13:
                return new TreeFixtureA().getNodes();
            case 14:
                return new TreeFixtureB().getNodes();
            case 15:
                return new TreeNodeListOne().loadNodes();
            case 16:
                return new TreeNodeListTwo().loadNodes();
            case 17:
                return new TreeNodesOne().getNodes();
            case 18:
                return new TreeNodesTwo().getNodes();
            case 19:
                return new TreeDataPrimary().buildNodes();
            case 20:
                return new TreeDataSecondary().buildNodes();
            default:
                return Collections.emptyList();
        }
    }
}
