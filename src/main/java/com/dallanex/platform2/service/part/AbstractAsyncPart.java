/*
 * Sends a request asynchronously and parks the calling chain until a reply can resume it. Before
 * sending, each path validates the request and marks the chain and its unfinished ancestors as
 * waiting. It then caches the topmost of them, with its DataContext, in the ServiceSuiteManager
 * under the request's rpid. On send failure the cache entry is removed, waiting flags are cleared
 * up the whole parent line, and CommunicationException is thrown. Failed pre-checks instead return
 * false with nothing cached.
 */
package com.dallanex.platform2.service.part;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.controller.Wrapper;
import com.dallanex.platform2.manager.ServiceSuiteManager;
import com.dallanex.platform2.service.Chain;
import com.dallanex.platform2.service.Swap;
import com.dallanex.platform2.service.chain.ChainException;
import com.dallanex.platform2.service.chain.ChildChain;
import com.dallanex.platform2.service.chain.CommunicationException;

import java.net.URI;

import org.apache.commons.logging.Log;

/**
 * 异步服务基类
 */
public abstract class AbstractAsyncPart extends AbstractPart {

	/**
	 * Requires an rpid in the in area, a destination user id in the swap area, and an rpid that is
	 * not already cached. comServer is passed through to sendAsync and may be null.
	 */
	public final boolean send(DataContext dc, Chain chain, String comServer)
			throws ChainException {
		String id = (String) dc.getIn().get("rpid");
		if (isEmpty(id)) {
			log.warn("!!! in区rpid丢失，无法做异步通讯，发送中止 !!!");
			return false;
		}
		Swap swap = dc.getSwap();
		String dstUserId = swap.getDstUserId();
		log.info(">>> SWAP目的用户：" + dstUserId);
		if (isEmpty(dstUserId)) {
			log.warn("!!! SWAP区未设置DstUserId(目标用户ID)，无法做异步通讯，发送中止 !!!");
			return false;
		}

		swap.setMessage(dc.getIn().getMessage());
		log.debug(">>> SWAP数据：" + swap);
		// The wrapper is read before handleParents runs, because handleParents sets each chain it
		// walks to the given wrapper, which is null here.
		Wrapper wrapper = chain.getWrapper();
		ServiceSuiteManager ssm = wrapper.getServiceSuiteManager();
		if (ssm.getCache().containsKey(id)) {
			log.warn("!!! rpid[" + id + "]已经存在于缓存中，无法继续处理，发送中止 !!!");
			return false;
		}
		// chain must be a ChildChain here. The returned chain is the topmost unfinished ancestor,
		// and that chain is the one cached and made non-activatable.
		ChildChain firstParent = handleParents(log, (ChildChain) chain, null,
				true);
		firstParent.setCanActive(false);
		DataContext firstParentDc = firstParent.getDc();
		log.debug(">>> 暂不可激活，保存在业务套件管理器，id(RPID)/firstParent：" + id + "/"
				+ firstParent.getName());
		ssm.cache(id, firstParentDc, firstParent);
		if (sendAsync(dstUserId, null, dc.getIn().getCustData(), swap, chain,
				comServer)) {
			log.info(">>> 发送成功:" + id);
			return true;
		} else {
			log.info(">>> 发送失败:" + id);
			ssm.remove(id);
			chain.setWaitingCommunication(false);
			if (chain instanceof ChildChain) {
				ChildChain son = (ChildChain) chain;
				ChildChain parent = son.getParent();
				// Unlike handleParents, this loop does not stop at finished chains: it clears the
				// flag on every ancestor up to the root.
				while (parent != null) {
					parent.setWaitingCommunication(false);
					log.info(String.format("# send..%s", parent
							.getName())
							+ ".setWaitingCommunication(false)");
					parent = parent.getParent();
				}
			}
			throw new CommunicationException("发送失败---:" + id);
		}
	}

	/**
	 * 检索rpid是否存在于缓存中
	 * 
	 * @param id
	 * @param chain
	 * @return
	 */
	private boolean checkId(String id, Chain chain) {
		if (isEmpty(id)) {
			log.warn("!!! in区rpid丢失，无法做异步通讯，发送中止 !!!");
			return false;
		}
		Wrapper wrapper = chain.getWrapper();
		ServiceSuiteManager ssm = wrapper.getServiceSuiteManager();
		if (ssm.getCache().containsKey(id)) {
			log.warn("!!! rpid[" + id + "]已经存在于缓存中，无法继续处理，发送中止 !!!");
			return false;
		}
		return true;
	}

	/**
	 * 检索URI是否存在
	 * 
	 * @param swap
	 * @return
	 */
	private boolean checkUri(Swap swap) {
		URI uri = swap.getUri();
		log.info(">>> SWAP目的URI：" + uri);
		if (uri == null) {
			log.warn("!!! SWAP区未设置URI，无法做异步通讯，发送中止 !!!");
			return false;
		}
		return true;
	}

	/**
	 * 新通讯框架
	 * 
	 * @param dc
	 * @param chain
	 * @return
	 * @throws ChainException
	 */
	public final boolean sendNio(DataContext dc, Chain chain)
			throws ChainException {

		// Same flow as send, but it validates the swap URI instead of the destination user id and
		// sends through sendNio_0.
		String id = (String) dc.getIn().get("rpid");
		if (!checkId(id, chain)) {
			return false;
		}
		Swap swap = dc.getSwap();
		if (!checkUri(swap)) {
			return false;
		}
		swap.setMessage(dc.getIn().getMessage());
		log.debug(">>> SWAP数据：" + swap);

		Wrapper wrapper = chain.getWrapper();
		ServiceSuiteManager ssm = wrapper.getServiceSuiteManager();

		cacheIt(ssm, chain, id);

		if (sendNio_0(dc, chain)) {
			return true;
		} else {
			ssm.remove(id);
			chain.setWaitingCommunication(false);
			if (chain instanceof ChildChain) {
				ChildChain son = (ChildChain) chain;
				ChildChain parent = son.getParent();
				while (parent != null) {
					parent.setWaitingCommunication(false);
					log.info(String.format("# sendNio..%s", parent
							.getName())
							+ ".setWaitingCommunication(false)");
					parent = parent.getParent();
				}
			}
			throw new CommunicationException("发送失败---:" + id);
		}
	}

	/**
	 * @param ssm
	 * @param chain
	 * @param id
	 */
	private void cacheIt(ServiceSuiteManager ssm, Chain chain, String id) {
		ChildChain firstParent = handleParents(log, (ChildChain) chain, null,
				true);
		firstParent.setCanActive(false);
		DataContext firstParentDc = firstParent.getDc();
		log.debug(">>> 暂不可激活，保存在业务套件管理器，id(RPID)/firstParent：" + id + "/"
				+ firstParent.getName());
		ssm.cache(id, firstParentDc, firstParent);
	}

	/**
	 * @param dc
	 * @param chain
	 * @return
	 */
	public boolean sendNotifyNio(DataContext dc, Chain chain) {
		// Sends without checking or caching the rpid, and reports failure as false instead of
		// throwing.
		return sendNio_0(dc, chain);
	}

	/**
	 * @param dc
	 * @param chain
	 * @return
	 */
	private boolean sendNio_0(DataContext dc, Chain chain) {
		if (sendAsync(dc.getSwap(), chain)) {
			log.info(">>> 发送成功:" + dc.getIn().get("rpid"));
			return true;
		} else {
			log.info(">>> 发送失败:" + dc.getIn().get("rpid"));
			// Only this chain's waiting flag is cleared here; sendNio clears the ancestors.
			chain.setWaitingCommunication(false);
			return false;
		}
	}

	public final boolean send(DataContext dc, Chain chain) throws ChainException {
		return send(dc, chain, null);
	}

	/**
	 * 处理所有父亲链
	 * 
	 * @param son
	 * @param wrapper
	 */
	public ChildChain handleParents(Log log, ChildChain son, Wrapper wrapper,
			boolean waitingFlag) {
		// Recurses upward. Example: take a chain C whose parent B has an unfinished parent A, and
		// A has no parent. All three are flagged and A is returned. If A were finished, B would be
		// returned.
		son.setWaitingCommunication(waitingFlag);
		son.setWrapper(wrapper);
		log.info(String.format("AbstractAsyncPart.为链(%s(%s))", son.getName(),
				son)
				+ ".setWaitingCommunication(" + waitingFlag + ")");
		ChildChain parent = son.getParent();
		if (parent != null && !parent.isFinished())
			return handleParents(log, parent, wrapper, waitingFlag);
		else
			return son;
	}
}
