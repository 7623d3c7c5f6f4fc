/*
 * Holds the models read by a query, in row order. getModel returns null for an index out of range,
 * so getFirstModel gives null on an empty result. close empties the list, so later counts are 0.
 */
package cn.pelbevik.app.dao;

import cn.pelbevik.app.model.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询结果
 */
public class ModeQueryList {

	private List<Model> models = new ArrayList<Model>();

	void add(Model model) {
		models.add(model);
	}

	public int getCount() {
		return models.size();
	}

	public Model getModel(int index) {
		if (index < 0 || index >= models.size()) {
			return null;
		}
		return models.get(index);
	}

	public Model getFirstModel() {
		return getModel(0);
	}

	public void close() {
		models.clear();
	}
}
