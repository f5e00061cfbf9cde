package jalderio.ae.xml.common;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

import sun.security.x509.X509CertImpl;

/**
 * A KeySelector that finds a DSA or RSA KeyValue inside a KeyInfo structure
 * by looking for X509Data/X509Certificates/Certificate elements containing the
 * DSA or RSA public key of the signer.
 * <p>Note that this class should not be used in a production environment, since
 * we are not checking the certificate chain or CRLs.
 **/

public final class X509KeySelector extends KeySelector
{

    private X509Certificate certificate = null;

    @Override
    public final KeySelectorResult select(KeyInfo keyInfo,
                                          KeySelector.Purpose purpose,
                                          AlgorithmMethod method, XMLCryptoContext context)
            throws KeySelectorException
    {

        // Iterate over all the X509Data elements looking for a key we understand
        Iterator i = keyInfo.getContent().iterator();
        while (i.hasNext())
        {

            XMLStructure xs = (XMLStructure) i.next();

            if (xs instanceof X509Data)
            {
                X509Data xd = (X509Data) xs;

                PublicKey keyFromCert = null;

                // Iterate over all the X509Data child objects looking for the key
                Iterator j = xd.getContent().iterator();
                ArrayList certsList = new ArrayList();

                while (j.hasNext())
                {

                    Object o = j.next();

                    if (o instanceof X509Certificate)
                    {
                        X509Certificate cert = (X509Certificate) o;
                        certsList.add(cert);
                        keyFromCert = cert.getPublicKey();
                    }
                    else if (o instanceof X509CertImpl)
                    {
                        X509Certificate cert = (X509CertImpl) o;
                        certsList.add(cert);
                        keyFromCert = cert.getPublicKey();
                    }
                }
                if (certsList.isEmpty())
                {
                    continue;
                }
                this.certificate = (X509Certificate) certsList.get(0);

                String algEncryption = keyFromCert.getAlgorithm();
                String algURI = method.getAlgorithm();

                if (algEncryption.equalsIgnoreCase("DSA")
                        && algURI.equalsIgnoreCase("")
                        ||
                        algEncryption.equalsIgnoreCase("RSA")
                                && algURI.equalsIgnoreCase("")
                        ||
                        algEncryption.equalsIgnoreCase("RSA")
                                && algURI.equalsIgnoreCase("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"))
                {
                    return new SimpleKeySelectorResult(((X509Certificate) certsList.get(0)).getPublicKey());
                }
            }
        }

        throw new KeySelectorException("No key found!");
    }

    public final X509Certificate getCertificate()
    {
        return certificate;
    }
}
