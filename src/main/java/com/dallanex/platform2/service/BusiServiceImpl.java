/*
 * Runs one business step for each context taken from the service queue, and picks the context and
 * child chain by the context type. A request runs on the incoming context with a new chain built
 * from its funCode. A response resumes the suite cached under its rpid, and a timeout resumes the
 * chain stored on the context; both hand a Swap to the deepest unfinished son through handleSons.
 * After doChain, a finished chain is answered, while a chain still waiting for communication is
 * marked activatable so that a later response or timeout can resume it.
 */
package com.dallanex.platform2.service;

import com.dallanex.platform2.controller.DataContext;
import com.dallanex.platform2.controller.Wrapper;
import com.dallanex.platform2.exception.RetCodeException;
import com.dallanex.platform2.manager.ServiceSuite;
import com.dallanex.platform2.service.chain.ApplicationChildChainFactory;
import com.dallanex.platform2.service.chain.ChildChain;

import org.apache.commons.logging.Log;

public class BusiServiceImpl extends AbstractRunnableService {

	public BusiServiceImpl(String name, Wrapper wrapper) {
		super(name, wrapper);
		this.log = wrapper.getLog_service();
		this.queue = this.wrapper.getServiceQueue();
	}

	public void service(Object currentObject) throws Exception {
		DataContext dc = (DataContext) currentObject;
		log.info("==============Service START=================");

		DataContext targetDc = null;// 目标现场，跟传入dc不一定一致。
		ChildChain targetChain = null;
		try {
			if (DataContext.TYPE_REQ == dc.getType()) {// type==1请求
				log.info("△ 获取现场类型[type=请求]");
				targetDc = dc;
				// Copies the request's input fields into the context itself, so chain steps can
				// read them from the top-level map.
				targetDc.putAll(targetDc.getIn());

				// An expired request is answered with the timeout code before any chain is built,
				// so targetChain is still null here.
				if(isServiceTimeOut(targetDc)){
		    		targetDc.getOut().put("retCode", DataContext.CODE_SERVICE_TIMEOUT);
		    		response(targetDc,targetChain,"Req-ServiceTimeOut");
		    		return;
		    	}

				String funCode = (String) targetDc.getIn().get("funCode");
				// Chain preset data is merged after the input fields and only when it is
				// non-empty, so on a duplicate key the chain's value wins.
				targetChain = ApplicationChildChainFactory.getInstance().createChildChain(funCode,
						dc.getIn());
				if (targetChain.getData() != null
						&& targetChain.getData().size() != 0) {
					targetDc.putAll(targetChain.getData());
				}
				targetChain.setDc(targetDc);

			} else if (DataContext.TYPE_RES == dc.getType()) {// type==2响应
				log.info("△ 获取现场类型[type=响应]");
				String rpid = (String) dc.getIn().get("rpid");
				// active returns null when no suite is cached for this rpid, and the response is
				// then dropped with no reply.
				ServiceSuite ss = wrapper.getServiceSuiteManager().active(rpid);
				if (ss == null) {
					log.warn("  Cache中没有相应的业务套件，丢弃这个现场rpid:" + rpid);
					return;
				}
				// From here on the suite's stored context is the one run and answered; the
				// response's own data reaches the chain only through the Swap.
				targetDc = ss.getContext();
				
				if(isServiceTimeOut(targetDc)){
		    		targetDc.getOut().put("retCode", DataContext.CODE_SERVICE_TIMEOUT);
		    		response(targetDc,targetChain,"Res-ServiceTimeOut");
		    		return;
		    	}

				targetChain = (ChildChain) ss.getChain();
				Swap swap = new Swap(dc.getIn());
				swap.setResult(Swap.RESULT_OK);// 正常通讯

				// 等待链可被激活
				while (!targetChain.isCanActive()) {
					log.warn(String.format("%s等待激活", targetChain.getName()));
					delay();
				}

				// handleSons.getDc获取最年轻的代，为其设置swap。
				ChildChain lastSon = handleSons(log, targetChain,wrapper, false);
				lastSon.getDc().setSwap(swap);
				log.debug("为链[" + lastSon.getName() + "]的现场设置swap:" + swap);
			} else if (DataContext.TYPE_TIMEOUT == dc.getType()) {// type==3超时
				log.info("△ 获取现场类型[type=超时]");
				targetDc = dc;
				targetChain = (ChildChain) dc.getTimeoutChain();
				Swap swap = new Swap();
				swap.setResult(Swap.RESULT_TIMEOUT);// 超时

				while (!targetChain.isCanActive()) {
					delay();
				}

				// handleSons.getDc获取最年轻的代，为其设置swap。
				ChildChain lastSon = handleSons(log, targetChain,wrapper, false);
				lastSon.getDc().setSwap(swap);
				log.debug("为链[" + lastSon.getName() + "]的现场设置swap:" + swap);
			} else {
				log.error("△ 未知现场类型type=" + dc.getType());
				return;
			}

			log.info("△ 业务处理开始");
			targetChain.doChain(targetDc);

			if (!targetChain.isWaitingCommunication()) {// 通讯完成
				log.info("△ [" + targetChain.getName() + "]业务处理完毕");
				// 如果dc.type==3超时，该dc将在模板处理完成后，被回收。
				// 所以为了防止添加超过预计的timeoutCounter，这里将该dc的timeoutChain置为null。
				if (DataContext.TYPE_TIMEOUT == dc.getType()) {
					dc.setTimeoutChain(null);
				}
				response(targetDc, targetChain,"service-Fin");
			} else {
				// Nothing is answered yet; the next response or timeout for this chain can now get
				// past its wait loop.
				log.info(String.format("△ 链%s.setCanActive(true)...%s",
						targetChain.getName(), targetChain));
				targetChain.setCanActive(true);
			}
		} catch (RetCodeException e) {
			log.error(e.getMessage(), e);
			// The exception message itself becomes the reply's retCode.
			targetDc.getOut().put("retCode", e.getMessage());

			// 如果dc.type==3超时，该dc将在模板处理完成后，被回收。
			// 所以为了防止添加超过预计的timeoutCounter，这里将该dc的timeoutChain置为null。
			if (DataContext.TYPE_TIMEOUT == dc.getType()) {
				dc.setTimeoutChain(null);
			}

			response(targetDc, targetChain,"service-RetCodeException");
		} catch (Throwable e) {
			log.error(e.getMessage(), e);

			// When the failure happens before targetDc is set, these lines throw
			// NullPointerException out of service.
			ExceptionHandler exceptionHandler = targetChain == null ? null : targetChain
					.getExceptionHandler();
			// The chain's handler sees the throwable before the context is filled with the
			// exception code, memo and throwable and then answered.
			if (exceptionHandler != null) {
				exceptionHandler.handleException(e);
			}

			targetDc.getOut().put("retCode", DataContext.CODE_EXCEPTION);
			targetDc.getOut().put("Memo", e.getMessage());
			targetDc.getOut().setThrowable(e);

			// 如果dc.type==3超时，该dc将在模板处理完成后，被回收。
			// 所以为了防止添加超过预计的timeoutCounter，这里将该dc的timeoutChain置为null。
			if (DataContext.TYPE_TIMEOUT == dc.getType()) {
				dc.setTimeoutChain(null);
			}
			response(targetDc, targetChain,"service-Throwable");
		}

		log.info("==============Service   END=================");
	}

	/**
	 * Sets the flag and the wrapper on each chain it visits, and returns the first chain whose son
	 * is null or finished. Example: for A→B→C with C finished, it updates A and B and returns B.
	 */
	public ChildChain handleSons(Log log, ChildChain parent,Wrapper wrapper
			, boolean waitingFlag) {
		parent.setWaitingCommunication(waitingFlag);
		parent.setWrapper(wrapper);
		log.info(String.format(
				"BusiServiceImpl.为链(%s(%s)).setWaitingCommunication(%b)",
				parent.getName(), parent, waitingFlag));
		ChildChain son = parent.getSon();
		if (son != null && !son.isFinished()) {
			return handleSons(log, son,wrapper, waitingFlag);
		} else {
			return parent;
		}
	}

	@Override
	public void onTerminate() {
		wrapper.getThreadManager().addServiceThread(1);
	}

	@Override
	public void clear() {
	}

}
