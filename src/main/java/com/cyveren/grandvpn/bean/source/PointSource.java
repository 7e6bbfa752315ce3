/*
 * Contract shared by the local and remote point stores and the repository combining them: list,
 * default and edit operations return Observables, while saveAll, deleteAll and deleteSystem return
 * a Boolean directly.
 */
package com.cyveren.grandvpn.bean.source;

import rx.Observable;

import com.cyveren.grandvpn.bean.PointBean;

import java.util.List;

public interface PointSource {

    Observable<List<PointBean>> getAll();

    Observable<List<PointBean>> getRemoteAll();

    Observable<PointBean> getDefault();

    Observable<PointBean> save(PointBean pointBean);

    Boolean saveAll(List<PointBean> points);

    Boolean deleteAll();

    Boolean deleteSystem();

    Observable<Boolean> delById(String pid);

    Observable<PointBean> edit(PointBean pointBean);

    Observable<PointBean> setDefault(PointBean pointBean);

}
